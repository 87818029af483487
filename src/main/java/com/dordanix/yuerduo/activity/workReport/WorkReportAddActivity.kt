/*
 * Shows a work-report entry screen. If no bill definition has been set before onCreate runs, one
 * is parsed with Gson from WorkReportBill.json before any view exists. The screen is then laid out
 * with a top bar, the bill form and a commit button, and the activity and definition are passed to
 * WorkReportAddPresenter. Back key presses go to the presenter first and fall through to default
 * handling only when it returns false.
 */
package com.dordanix.yuerduo.activity.workReport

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

class WorkReportAddActivity : BaseActivity() {

	private var workReportAddPresenter: WorkReportAddPresenter? = null

	var billDefine: BillDefineX? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		init()
		// The title uses the definition's title, but a null or blank one falls back to titleStr
		// and then to defaultTitle.
		WorkReportAddActivityUI(when {
			billDefine?.title.isNullOrBlank() -> titleStr ?: defaultTitle
			else -> billDefine?.title ?: ""
		}).setContentView(this)
		// The presenter is created after setContentView because it looks up the bill and button by
		// the ids "workReportBill" and "commit" assigned in the UI below.
		workReportAddPresenter = WorkReportAddPresenter(this, billDefine)
	}

	private fun init() {
		if (billDefine == null) {
			billDefine = Gson().fromJson(WorkReportBill.json, BillDefineX::class.java)
		}
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		return when {
			workReportAddPresenter?.onKeyDown(keyCode, event) ?: false -> true
			else -> super.onKeyDown(keyCode, event)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
	}


	inner class WorkReportAddActivityUI(var title: String) : AnkoComponent<WorkReportAddActivity> {
		override fun createView(ui: AnkoContext<WorkReportAddActivity>): LinearLayout = with(ui) {

			verticalLayout {
				topBar(title)
				// With a null billDefine, only the top bar is laid out.
				billDefine?.run {
					xBill(this, "workReportBill")
					commit(id = "commit")
				}
			}
		}

	}

	companion object {
		val defaultTitle = "工作上报"
	}
}
