/*
 * Shows one asset's inspection record as a form and, unless opened read-only, lets the user fill
 * it in and hand it back to the caller. onCreate reads the bean and the isDetail flag from the
 * Intent, builds the form with ActivityUI, and then calls pleteInfo to fill it. ActivityUI stores
 * each row's widget in the activity's fields so that pleteInfo can set them later. On submit, the
 * form values are checked, copied onto the same bean, and returned through setResult with
 * RESULT_OK.
 */
package com.dordanix.yuerduo.activity.visit

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.AttachmentBean
import com.dordanix.yuerduo.bean.ChannelAssetManageBean
import com.dordanix.yuerduo.extention.anko.bill
import com.dordanix.yuerduo.extention.anko.billCamera
import com.dordanix.yuerduo.extention.anko.billInput
import com.dordanix.yuerduo.extention.anko.billSelect
import com.dordanix.yuerduo.extention.anko.commit
import com.dordanix.yuerduo.extention.anko.topBar
import com.dordanix.yuerduo.widget.camera.CameraLayout
import com.dordanix.yuerduo.widget.camera.CameraLayoutAdapter
import com.dorbeza.lightdialog.alert.AlertView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout

/**
 * 资产巡检
 */
class AssetInspectionAddActivity :BaseActivity(){

    var mTitle: String?=null
    /**
     * Holds the record passed in under the "data" extra; on submit it is changed in place and sent
     * back under the same key.
     */
    var assetInspectBean: ChannelAssetManageBean? = null
    var assetNumberTv: TextView? = null
    var assetTypeNameTv: TextView? = null
    var cameraBefore: CameraLayout? = null
    var qualifedTv: TextView? = null
    var cameraAfter: CameraLayout? = null
    var memoTv: TextView? = null
    var assetCommit: Button? = null

    /**
     * Pairs of key and label for the qualified selector; the key text is later parsed to an Int,
     * so "0" maps to not qualified and "1" to qualified.
     */
    var selectItem: List<Pair<String, String>> = listOf(Pair("0", "未达标"), Pair("1", "已达标"))

    /**
     * When true the form is read-only: qualified is shown as plain text, photos cannot be edited,
     * and there is no submit button.
     */
    var isDetail: Boolean = false
    var alertView: AlertView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = "资产巡检"
        assetInspectBean = intent.getSerializableExtra("data") as ChannelAssetManageBean
        // Must be read before ActivityUI is built, because createView branches on this flag.
        isDetail = intent.getBooleanExtra("isDetail", false)
        // The view fields are only assigned inside createView, so this has to run before
        // pleteInfo, which writes through them.
        ActivityUI(mTitle!!).setContentView(this)
        pleteInfo(assetInspectBean!!)
    }

    /**
     * Builds the form rows in a fixed order; the submit handler relies on that order through
     * billData indices.
     */
    inner class ActivityUI(var title: String) : AnkoComponent<AssetInspectionAddActivity> {
        override fun createView(ui: AnkoContext<AssetInspectionAddActivity>): LinearLayout = with(ui) {
            verticalLayout {
                topBar(title) {

                }
                //账单
                val billLayout = bill {
                    // Asset number and type are display-only; focus is turned off so they cannot
                    // be edited.
                    billInput(title = "资产编号", hint = "", key = "assetNumber") { val textView = this;
                        this@AssetInspectionAddActivity.assetNumberTv = textView
                        textView.setFocusable(false)
                    }
                    billInput(title = "品牌型号类型", hint = "", key = "assetTypeName") { val textView = this;
                        this@AssetInspectionAddActivity.assetTypeNameTv = textView
                        textView.setFocusable(false)
                    }
                    // Keeps a reference so pleteInfo can load saved photos and lock editing in
                    // detail mode.
                    billCamera(title = "巡查前照片", key = "beforePicture") { billLine -> val cameraLayout = this;
                        this@AssetInspectionAddActivity.cameraBefore = cameraLayout
                        cameraLayout.setFocusable(false)
                        billLine.titleView?.apply { textColor = Color.parseColor("#333333") }
                    }
                    // Both branches add the qualified row in the same position, so index 3 refers
                    // to it either way.
                    if (!isDetail) {
                        billSelect("是否达标", "", false, selectItem, "qualified") { val textView = this;
                            this@AssetInspectionAddActivity.qualifedTv = textView
                            textView.setFocusable(false)
                        }
                    } else {
                        billInput(title = "是否达标", hint = "", key = "qualified") { val textView = this;
                            this@AssetInspectionAddActivity.qualifedTv = textView
                            textView.setFocusable(false)
                        }
                    }
                    billCamera(title = "巡查后照片", key = "afterPicture") { billLine -> val cameraLayout = this;
                        this@AssetInspectionAddActivity.cameraAfter = cameraLayout
                        cameraLayout.setFocusable(false)
                        billLine.titleView?.apply { textColor = Color.parseColor("#333333") }
                    }
                    billInput(title = "备        注", key = "memo", hint = "请输入备注") { val textView = this; this@AssetInspectionAddActivity.memoTv = textView }
                }
                // Only the editable form gets a commit button; the detail view can only be closed.
                if (!isDetail) {
                    //提交按钮
                    commit { val button = this
                        this@AssetInspectionAddActivity.assetCommit = button
                        button.onClick {
                            //验证提交逻辑
                            val billData = billLayout.formatData()
                            // Indices follow the order the rows were added: 2 before photos, 3
                            // qualified, 4 after photos, 5 memo. Adding or moving a row shifts
                            // these.
                            when {
                                billData[3].data == null -> ctx.toast("请选择是否达标")
                                else -> {
                                    // Takes the first selected value and parses it; for example, a
                                    // value of "1" stores qualified = 1.
                                    assetInspectBean?.qualified = (billData[3].data as List<Any>)[0].toString().toInt()
                                    assetInspectBean?.memo = (billData[5].data) as String
                                    val beforePictureList = billData[2].data as List<Any>
                                    val afterPictureList = billData[4].data as List<Any>
                                    // Checks run in order: at least one photo in each list, then
                                    // no photo still compressing. Only the first failing check
                                    // shows its toast.
                                    when {
                                        beforePictureList.size < 1 -> ctx.toast("至少拍摄1张照片")
                                        afterPictureList.size < 1 -> ctx.toast("至少拍摄1张照片")
                                        // A photo that is still compressing blocks submission, so
                                        // the caller never receives an unfinished file.
                                        beforePictureList.any { (it is CameraLayoutAdapter.CompressFile && it.compressing) } -> {
                                            button.context.toast("正在压缩图片，请稍后")
                                            return@onClick
                                        }
                                        afterPictureList.any { (it is CameraLayoutAdapter.CompressFile && it.compressing) } -> {
                                            button.context.toast("正在压缩图片，请稍后")
                                            return@onClick
                                        }
                                        else -> {
                                            // Marks the record as inspected before it is returned;
                                            // the qualified and memo values were already set
                                            // above.
                                            assetInspectBean?.inspectState = 1
                                            assetInspectBean?.beforePictureList = beforePictureList as List<AttachmentBean>
                                            assetInspectBean?.afterPictureList = afterPictureList as List<AttachmentBean>
                                            val intent = Intent()
                                            intent.putExtra("data", assetInspectBean)
                                            // The caller reads the updated bean from the "data"
                                            // extra of the result.
                                            setResult(Activity.RESULT_OK, intent)
                                            finish()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the form from the bean. Number and type are always set; the other fields are only
     * filled in detail mode, because in add mode they are left for the user.
     */
    private fun pleteInfo(data: ChannelAssetManageBean) {
        this@AssetInspectionAddActivity.assetNumberTv?.text = data.assetNumber ?: ""
        // Null parts become empty text before joining. For example, brand "A", type "B" and a null
        // model give "AB".
        this@AssetInspectionAddActivity.assetTypeNameTv?.text = (data.assetBrandName ?: "") + (data.assetTypeName ?: "") + (data.modelNumber ?: "")
        if (isDetail) {
            // Only a value of exactly 1 shows as qualified; 0, null or any other value shows as
            // not qualified.
            if (data.qualified == 1) {
                this@AssetInspectionAddActivity.qualifedTv?.text = "已达标"
            } else {
                this@AssetInspectionAddActivity.qualifedTv?.text = "未达标"
            }

            // Editing is locked before the saved photos are loaded, so the user can view them but
            // not change them.
            this@AssetInspectionAddActivity.cameraBefore?.setEditable(false)
            val beforeMap = HashMap<String, Any>()
            // The saved attachments are passed to the camera row under the "urlJsonList" key.
            beforeMap.put("urlJsonList", data.beforePictureList as List<AttachmentBean>)
            cameraBefore?.setParams(beforeMap)

            cameraAfter?.setEditable(false)
            val afterMap = HashMap<String, Any>()
            afterMap.put("urlJsonList", data.afterPictureList as List<AttachmentBean>)
            cameraAfter?.setParams(afterMap)

            // The memo row is the only input that stays focusable in add mode, so it is locked
            // here as well.
            this@AssetInspectionAddActivity.memoTv?.text = data.memo
            this@AssetInspectionAddActivity.memoTv?.isFocusable = false
        }
    }
}
