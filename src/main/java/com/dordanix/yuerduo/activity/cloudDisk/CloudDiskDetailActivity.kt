/*
 * Shows the detail of one cloud file. onCreate takes a CloudFileBean from the "data" extra and
 * uses only its id, so everything shown comes from the server record. getData hides the content,
 * requests the record behind a loading dialog, then reveals the content and passes the returned
 * bean to initView, which fills the labels and the attachment list. If the request fails, a
 * blocking alert lets the user close the screen or repeat the same request.
 */
package com.dordanix.yuerduo.activity.cloudDisk

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.CloudFileBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.widget.attachment.AttachmentView

import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener

import java.text.SimpleDateFormat
import java.util.Locale

import org.jetbrains.anko.toast

class CloudDiskDetailActivity: BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_file_detail)
        val json = intent.getSerializableExtra("data")
        // as? gives null when the extra is missing or is not a CloudFileBean, which leads to the
        // toast and finish below.
        val fileBean = json as? CloudFileBean
        findViewById<TextView>(R.id.topBar_title).text = "文件详情"
        if (fileBean != null) {
            // The passed bean is not displayed; only its id is sent to the server.
            getData(fileBean.id.toString())
        } else {
            toast("数据异常")
            finish()
        }
    }

    fun initView(fileBean: CloudFileBean) {
        findViewById<TextView>(R.id.tv_title).text = fileBean.noticetitle
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        findViewById<TextView>(R.id.tv_fileType).text = String.format("文件类型：%s",fileBean.typeIdName)
        findViewById<TextView>(R.id.tv_fileKind).text = String.format("文件种类：%s",fileBean.fileTypeName)
        findViewById<TextView>(R.id.tv_Name).text = String.format("发布人：%s",fileBean.creator)
        findViewById<TextView>(R.id.tv_Time).text = String.format("发布时间：%s", fileBean.createTimeStr)
        // Attachments are shown read-only on this screen.
        findViewById<AttachmentView>(R.id.attachView_detail).setEditable(false)
        // When the list is null or empty, the icon keeps its layout visibility and the attachment
        // view gets no list.
        if(fileBean.attachmentList != null && fileBean.attachmentList.size > 0) {
            findViewById<ImageView>(R.id.iv).visibility = View.VISIBLE
            findViewById<AttachmentView>(R.id.attachView_detail).setAttachList(fileBean.attachmentList)
        }
    }

    fun getData(id: String) {
        // hide content until the detail has loaded
        findViewById<LinearLayout>(R.id.layout_content).visibility = View.GONE
        val param = mapOf("id" to id)
        HttpCall.request(this, URLConstant.STORE_FILE_DETAIL, param, object : GsonDialogHttpCallback<CloudFileBean>(this, "正在加载数据...") {
            override fun onSuccess(result: ResultHolder<CloudFileBean>) {
                super.onSuccess(result)
                msvProgressHUD.dismissImmediately()
                findViewById<LinearLayout>(R.id.layout_content).visibility = View.VISIBLE
                initView(result.data)
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                // Declared before construction so the click listener below can reach the dialog it
                // belongs to.
                var alertView: AlertView? = null
                msvProgressHUD.dismissImmediately()
                // Position -1 is taken as the cancel button and 0 as the retry entry.
                alertView = AlertView("提示", msg,
                        "取消", arrayOf("重试"), null, this@CloudDiskDetailActivity, AlertView.Style.Alert, OnItemClickListener { _, position ->
                    // act on the choice once the dialog is gone: cancel closes, retry reloads
                    alertView?.setOnDismissListener { _ ->
                        when(position) {
                            -1 -> finish()
                            // Calls getData again with the same id, so the content is hidden again
                            // until the retry succeeds.
                            0 -> getData(id)
                        }
                    }
                    alertView?.dismiss()

                })
                // Back-press cannot close the alert, so the user must pick cancel or retry.
                alertView.setCancelable(false)
                alertView.show()
            }
        })
    }
}
