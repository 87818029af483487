/*
 * Lets the user enter or scan an eight-digit pickup code, look up the goods tied to it, and then
 * redeem it. The commit button works as a two-stage switch: while it reads "查询" a tap runs the
 * lookup, and a successful lookup relabels it so the next tap redeems. Any edit to the code field
 * calls reset, which restores the lookup label and clears the goods list, so a redeem can only
 * follow a lookup of the current text. Camera permission results arrive through a listener
 * registered with the base activity, and scanned text comes back through onActivityResult.
 */
package com.dordanix.yuerduo.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.PermissionChecker
import android.view.LayoutInflater

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dorbeza.zxing.ScanHelper
import com.orhanobut.logger.Logger

import kotlinx.android.synthetic.main.activity_lading_code_use.*
import kotlinx.android.synthetic.main.layout_lading_goods_item.view.*

import org.jetbrains.anko.longToast
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textChangedListener
import org.jetbrains.anko.toast

class LadingCodeUseActivity : BaseActivity() {

    /**
     * Empty response type for the redeem call, whose body is never read.
     */
    class Detail : BaseBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lading_code_use)
        topBar_title.text = "提货码"
        topBar_back.onClick { finish() }
        btn_scan.onClick {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Masking hashCode keeps the request code within the low 16 bits that support
                // activities accept. The listener below matches on the same value.
                ActivityCompat.requestPermissions(this, Array(1) { Manifest.permission.CAMERA }, hashCode() and 0xffff)
            } else {
                // Even with permission granted, the camera may still fail to open, so isCamera
                // probes it before scanning starts.
                if (!isCamera()) {
                    toast("相机权限请求失败")
                } else {
                    ScanHelper.capture(this)
                }
            }
        }
        permissionRequestListeners.add { requestCode, permissions, grantResults ->
            if (requestCode == hashCode() and 0xffff) {
                // Only CAMERA was requested, so exactly one granted entry means success. An empty
                // result, such as a cancelled dialog, counts as a failure.
                if (grantResults.filter { it == PermissionChecker.PERMISSION_GRANTED }.size == 1) {
                    ScanHelper.capture(this)
                } else {
                    toast("相机权限请求失败")
                }
            }
        }
        btn_commit.onClick {
            // Both lookup and redeem need exactly eight characters. For example, "1234567" is
            // rejected here with a toast.
            if (et_code.text.isNullOrEmpty() || et_code.text.length != 8) {
                toast("请录入8位提货码")
            } else if (btn_commit.text == "查询") {
                search()
            } else {
                use()
            }
        }
        et_code.textChangedListener {
            afterTextChanged {
                reset()
            }
        }
    }


    private fun search() {
        HttpCall.request(this, URLConstant.GET_LADING_CODE_GOODS, hashMapOf("extractCode" to "${et_code.text}"), object : GsonDialogHttpCallback<GoodsBean>(this, "正在加载") {
            override fun onSuccess(result: ResultHolder<GoodsBean>) {
                super.onSuccess(result)
                btn_commit.text = "确认提货"
                Logger.i("${result.dataList}")
                // Rows are appended rather than replaced. The list is empty because reset cleared
                // it on the last text change.
                result.dataList.forEach {
                    val view = LayoutInflater.from(this@LadingCodeUseActivity).inflate(R.layout.layout_lading_goods_item, ll_goods_list, false)
                    view.tv_goods_name.text = it.goodsName
                    view.tv_goods_num.text = "x${it.goodsNum}"
                    ll_goods_list.addView(view)
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }
        })
    }

    fun use() {
        HttpCall.request(this, URLConstant.USER_LADING_CODE, hashMapOf("extractCode" to "${et_code.text}"), object : GsonDialogHttpCallback<Detail>(this, "正在加载") {
            override fun onSuccess(result: ResultHolder<Detail>) {
                super.onSuccess(result)
                // Clearing the field fires the text watcher, which calls reset. This returns the
                // button to lookup mode and empties the goods list.
                et_code.setText("")
                longToast("提货成功")
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }
        })
    }

    fun reset() {
        btn_commit.text = "查询"
        ll_goods_list.removeAllViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ScanHelper.handlerData(requestCode, resultCode, data).let {
            // Null or empty scan results are ignored without a message.
            if (!it.isNullOrEmpty()) {
                if (it.length != 8) {
                    toast("二维码格式不正确")
                } else {
                    // Setting the text fires reset, so a scanned code still needs a lookup before
                    // it can be redeemed.
                    et_code.setText(it ?: "")
                }
            }
        }
    }

    // Tries to open the camera to find out whether it is actually usable
    fun isCamera(): Boolean {
        var isCanUse = true;
        var mCamera: Camera? = null;
        try {
            // Any exception from opening the camera or writing its parameters back marks the
            // camera unusable.
            mCamera = Camera.open();
            val mParameters = mCamera.parameters;
            mCamera.parameters = mParameters;
        } catch (e: Exception) {
            isCanUse = false;
        }

        if (mCamera != null) {
            try {
                // Releasing the probe camera frees it so the scanner can open it afterwards.
                mCamera.release();
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }
        return isCanUse;
    }
}
