/*
 * Shows one maintenance work approval record fetched by id and lets the user approve or return it
 * with a memo. onCreate reads the id from the intent, wires the top bar and both buttons, then
 * calls getApproveInfo, whose success path hands the record to setView. setView uses the record's
 * state to choose which sections are visible. submit posts the decision and closes with RESULT_OK.
 * isNeedRefresh is shared by the back button, the back key and onActivityResult, so the caller is
 * told to reload on a plain exit only after a child screen returned OK.
 */
package com.dordanix.yuerduo.activity.visit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.MaintainWorkApproveBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.widget.attachment.AttachmentView
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class CuringAproveInfoActivity : BaseActivity() {

    var alertView: AlertView? = null
    var id = 0
    /**
     * Set only by onActivityResult; when true, leaving through the top bar back button or the back
     * key reports RESULT_OK to the caller.
     */
    var isNeedRefresh = false

    val VISITAPPROVE = 10030

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_curing_approve_info)

        id = intent.getIntExtra("id", 0)
        if(titleStr.isNullOrEmpty()){
            titleStr = "养护审核"
        }
        // getIntExtra returns 0 when the extra is absent, so a missing or zero id closes the
        // screen before any request is made.
        if (id == 0) {
            toast("数据异常")
            finish()
            return
        }

        findViewById<TextView>(R.id.topBar_title).text = titleStr
        findViewById<ImageView>(R.id.topBar_right_img).visibility = View.GONE
        findViewById<ImageButton>(R.id.topBar_back).onClick {
            if (isNeedRefresh) {
                setResult(Activity.RESULT_OK)
            }
            finish()
        }

        getApproveInfo()

        // The agree button sends approvalState "1" and the revert button "2"; both go through the
        // same submit request.
        findViewById<Button>(R.id.btn_agree).onClick {
            submit("1")
        }

        findViewById<Button>(R.id.btn_revert).onClick {
            submit("2")
        }

    }

    private fun submit(state: String) {
        val params = hashMapOf<String, String>()
        params["id"] = id.toString()
        params["approvalState"] = state
        // The memo is sent as typed, including empty text.
        params["approvalMemo"] = findViewById<EditText>(R.id.tv_remark).text.toString()

        HttpCall.request(this, URLConstant.APPROVAL_WORK, params, object : GsonDialogHttpCallback<BaseBean>(this, "正在提交") {
            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast(result.msg)
                // Success returns RESULT_OK so the screen that launched this one can refresh its
                // list.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }
        })
    }

    fun getApproveInfo() {
        val params = hashMapOf<String, String>()
        params["id"] = id.toString()
        HttpCall.request(this, URLConstant.WORK_INFO_BY_ID, params, object : GsonDialogHttpCallback<MaintainWorkApproveBean>(this, "正在加载数据...") {
            override fun onSuccess(result: ResultHolder<MaintainWorkApproveBean>) {
                super.onSuccess(result)
                var bean = result.data
                setView(bean)
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                getMSVProgressHUD().dismissImmediately()
                alertView = AlertView("提示", msg, "取消",
                        arrayOf("重试"), null, this@CuringAproveInfoActivity,
                        AlertView.Style.Alert, OnItemClickListener { _, position ->
                    // -1 is the cancel button, 0 the retry button
                    alertView?.setOnDismissListener {
                        if (position == -1) {
                            this@CuringAproveInfoActivity.finish()
                        } else if (position == 0) {
                            getApproveInfo()
                        }
                    }
                    // The chosen action is registered as a dismiss listener first and this dismiss
                    // triggers it, so finishing or retrying happens only after the alert has
                    // closed.
                    alertView?.dismiss()
                })
                // The alert cannot be cancelled, so the user must pick cancel, which closes the
                // screen, or retry, which repeats the request.
                alertView?.setCancelable(false)
                alertView?.show()
            }
        })
    }

    /**
     * Fills the labels from the record; null text fields become empty strings.
     */
    internal fun setView(bean: MaintainWorkApproveBean?) {
        findViewById<TextView>(R.id.label1).text = bean?.billCode ?: ""
        findViewById<TextView>(R.id.label2).text = bean?.deptName ?: ""
        findViewById<TextView>(R.id.label3).text = bean?.projectName ?: ""
        findViewById<TextView>(R.id.label4).text = bean?.numberPositionStr ?: ""
        findViewById<TextView>(R.id.label5).text = bean?.sourceName ?: ""
        findViewById<TextView>(R.id.label6).text = bean?.constructionUnitName ?: ""
        findViewById<TextView>(R.id.label7).text = bean?.projectCost.toString()
        findViewById<TextView>(R.id.tv_name).text = bean?.addUserName ?: ""
        findViewById<TextView>(R.id.tv_createTime).text = bean?.addTimeStr ?: ""
        findViewById<TextView>(R.id.tv_projectExplain).text = bean?.projectExplain ?: ""

        // State 1 shows the approve and revert buttons; state 2 hides the remark, approval and
        // button sections; states 3 and 4 show the remark row with label8 set to agree or return
        // and hide the buttons and approval section. Any other state, including a null bean,
        // leaves visibility as the layout defines it.
        when (bean?.state) {
            1 -> {
                findViewById<LinearLayout>(R.id.remark_ll).visibility = View.GONE
                findViewById<LinearLayout>(R.id.btn_ll).visibility = View.VISIBLE
            }
            2 -> {
                findViewById<LinearLayout>(R.id.remark_ll).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lin_approve).visibility = View.GONE
                findViewById<LinearLayout>(R.id.btn_ll).visibility = View.GONE
            }
            3 -> {
                findViewById<LinearLayout>(R.id.remark_ll).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.btn_ll).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lin_approve).visibility = View.GONE
                findViewById<TextView>(R.id.label8).text = "同意"
            }
            4 -> {
                findViewById<LinearLayout>(R.id.remark_ll).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.btn_ll).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lin_approve).visibility = View.GONE
                findViewById<TextView>(R.id.label8).text = "驳回"
            }
        }

        // Attachments are display-only here; the view is shown only when the list has at least one
        // item.
        findViewById<AttachmentView>(R.id.attachView_detail).setEditable(false)
        val attachList = bean?.attachmentList
        if (attachList != null && attachList.size > 0) {
            findViewById<AttachmentView>(R.id.attachView_detail).visibility = View.VISIBLE
            findViewById<AttachmentView>(R.id.attachView_detail).setAttachList(attachList)
        } else {
            findViewById<AttachmentView>(R.id.attachView_detail).visibility = View.GONE
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key with isNeedRefresh set reports RESULT_OK; the key is then passed on to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isNeedRefresh) {
            setResult(Activity.RESULT_OK)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only VISITAPPROVE with RESULT_OK marks the caller for refresh and reloads this record,
        // so the shown state follows the server.
        if (requestCode == VISITAPPROVE && resultCode == Activity.RESULT_OK) {
            isNeedRefresh = true
            getApproveInfo()
        }
    }
}
