/*
 * Builds the information-feedback form screen and hands its logic to InfoFeedbackAddPresenter.
 * onCreate first makes sure a bill definition exists, falling back to the one parsed from
 * InfoFeedbackBill.json. It then inflates the Anko layout, which creates the "infoFeedbackBill"
 * bill and the "commit" button, and only then creates the presenter, which looks up that bill and
 * button by those names. Key presses go to the presenter first, so the presenter can take over the
 * back key.
 */
package com.dordanix.yuerduo.activity.infofeedback

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.LinearLayout

import com.google.gson.Gson
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.extention.anko.BillDefineX
import com.dordanix.yuerduo.extention.anko.commit
import com.dordanix.yuerduo.extention.anko.topBar
import com.dordanix.yuerduo.extention.anko.xBill

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.verticalLayout

class InfoFeedbackAddActivityOld : BaseActivity() {
    var billDefine: BillDefineX? = null

    private var infoFeedBackAddPresenter: InfoFeedbackAddPresenter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        init()

        // A non-blank bill title wins; otherwise titleStr is used, then defaultTitle. For example,
        // a title of "" falls through to titleStr, or to "信息反馈" when titleStr is null.
        val title = if (billDefine?.title.isNullOrBlank()) (titleStr ?: defaultTitle) else billDefine?.title ?: ""
        InfoFeedBackAddActivityUI(title).setContentView(this)

        // The presenter must be created after setContentView, because it looks up the "commit"
        // button and the "infoFeedbackBill" bill when it is created.
        infoFeedBackAddPresenter = InfoFeedbackAddPresenter(this, billDefine)
    }

    private fun init() {
        if (billDefine == null)
            billDefine = Gson().fromJson(InfoFeedbackBill.json, BillDefineX::class.java)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true tells Android the presenter handled the key, so the default handling
        // (closing the activity on back) is skipped.
        return if(infoFeedBackAddPresenter?.onKeyDown(keyCode,event) == true) true else super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reads the outer billDefine; if it is null, only the top bar is shown.
     */
    inner class InfoFeedBackAddActivityUI(var title: String) : AnkoComponent<InfoFeedbackAddActivityOld> {
        override fun createView(ui: AnkoContext<InfoFeedbackAddActivityOld>): LinearLayout = with(ui) {
            verticalLayout {
                topBar(title)
                billDefine?.apply {
                    xBill(this, billName = "infoFeedbackBill")

                    commit(id = "commit")
                }
            }
        }
    }

    companion object {
        val defaultTitle = "信息反馈"
    }
}
