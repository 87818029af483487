/*
 * Shows a landscape signature pad where the receiver signs for a delivery order, then saves the
 * signature as a JPEG and submits it with the current location. The order arrives as the
 * serializable extra "data", and signing or clearing the pad switches the submit button on or off.
 * notice() writes the file and sets signPath, then asks getLocation for a fix. Then either
 * onSignOrder posts the signature at once, or, when a non-type-4 order still has an amount
 * pending, DeliveryCollectionOfMoney2Activity opens with the order, location and image path.
 * signPath is shared state read by saveBitmapToJPG and onSignOrder, so it must be set before
 * either runs.
 */
package com.dordanix.yuerduo.activity.order

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View

import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.DeliveryOrderBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getLocation
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.FileUtil

import java.io.File
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.activity_delivery_signame_landscape.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class DeliverySignNameLandscopeActivity : BaseActivity() {
    /**
     * Null when the launching intent carries no DeliveryOrderBean under "data".
     */
    var dataBean: DeliveryOrderBean? = null
    /**
     * Full path of the saved JPEG; null until the first submit.
     */
    var signPath: String ?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_signame_landscape)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        dataBean = intent.getSerializableExtra("data") as? DeliveryOrderBean
        topBar_title.text = "收货签名"
        topBar_right_button.visibility = View.VISIBLE
        topBar_right_button.text = "提交"
        onSignName()
        getPermission()
    }


    /**
     * Requests WRITE_EXTERNAL_STORAGE only if it is not yet granted, using the low 16 bits of this
     * activity's hashCode as request code, because support-library permission requests accept only
     * 16-bit request codes.
     */
    fun getPermission() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),

                    this.hashCode() and 0xffff)
        }
        // The listener is registered even when no request was made, and it ignores results
        // carrying any other request code. It toasts a failure unless exactly one grant comes
        // back, e.g. a denied request yields one DENIED entry, so the count is 0.
        permissionRequestListeners.add(fun(requestCode: Int,
                                           permissions: Array<out String>,
                                           grantResults: IntArray) {
            if (this.hashCode() and 0xffff == requestCode) {
                val permissionsSize = grantResults.filter { it == PackageManager.PERMISSION_GRANTED }.size
                if (permissionsSize != 1) {
                    toast("权限获取失败")
                }
            }
        })

    }

    fun onSignName() {
        // The submit button's enabled state follows the pad: a stroke enables it and a clear
        // disables it.
        signature_padlandscape.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
                //Event triggered when the pad is touched
            }

            override fun onSigned() {
                //Event triggered when the pad is signed
                topBar_right_button.isEnabled = true

            }

            override fun onClear() {
                //Event triggered when the pad is cleared
                topBar_right_button.isEnabled = false

            }
        })
        //清除
        clear_view.setOnClickListener {
            signature_padlandscape.clear()
        }
        //确定签名
        topBar_right_button.setOnClickListener {
            notice()
        }
    }

    fun notice() {
        var signatureBitmap = signature_padlandscape.signatureBitmap
        var sdPath = FileUtil.getSDPath("image")
        // The name is Signature_ plus the current epoch millis, e.g. Signature_1700000000000.jpg,
        // appended directly to getSDPath's result, so that result must end with a path separator.
        var s = String.format("Signature_%d.jpg", System.currentTimeMillis())
        signPath = sdPath + s
        // The file is written before location is requested, so the image already exists when
        // onSignOrder or the collection screen uses signPath.
        saveBitmapToJPG(signatureBitmap)
        getLocation {
            // Error code 12 gets its own toast; otherwise only a successful fix continues, and any
            // other result, including a null location, shows the generic failure toast.
            if (it?.errorCode == 12) {
                toast("定位权限请求失败")
            } else if (it?.isSuccess.orFalse()) {
                // Type 4 orders are submitted directly without looking at pendingAmount.
                if (dataBean?.order?.type == 4) {
                    onSignOrder(it)
                } else {
                    // Amounts under 0.01 count as fully paid, so e.g. 0.004 submits directly while
                    // 0.01 opens the collection screen; a null pendingAmount or order throws here.
                    if (dataBean?.order?.pendingAmount!!<0.01) {//无剩余未付款金额
                        onSignOrder(it)
                    } else {
                        startActivity<DeliveryCollectionOfMoney2Activity>(
                                "data" to dataBean!!,
                                "editable" to true,
                                "location" to it!!,
                                "img" to signPath!!)
                    }
                }
            } else {
                toast("定位失败")
            }
        }
    }

    fun saveBitmapToJPG(bitmap: Bitmap) {
        // The pad bitmap is drawn onto a white canvas first because JPEG has no alpha channel, so
        // transparent background pixels would otherwise not come out white.
        var newBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        var cv = Canvas(newBitmap)
        cv.drawColor(Color.WHITE)
        cv.drawBitmap(bitmap, 0f, 0f, null)
        var stream = FileOutputStream(File(signPath))
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
        stream.close()

    }

    fun onSignOrder(location: LocationBean?) {
        // "img" names the multipart part, signImg, that carries the signature file; a null
        // location is replaced by an empty string before serialization.
        var param = mapOf("id" to dataBean?.id.toString(),
                "location" to Gson().toJson(location ?: ""),
                "img" to "signImg")
        var fileList = ArrayList<File>()
        fileList.add(File(signPath))
        var file = mapOf("signImg" to fileList)
        // Form fields and the file list go out in one post, and the callback is given this
        // activity and a status text.
        HttpCall.post(this, URLConstant.TO_SIGN_ORDER, param, file, object : GsonDialogHttpCallback<BaseBean>(this, "正在确认") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                this@DeliverySignNameLandscopeActivity.toast(msg)
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                this@DeliverySignNameLandscopeActivity.toast("提交成功")
                // FLAG_ACTIVITY_CLEAR_TOP brings back an existing DeliveryOrderListActivity and
                // finishes the activities above it, this one included; when dataBean is null, the
                // user stays on this screen.
                if (dataBean != null) {
                    var mainActivityIntent = Intent(this@DeliverySignNameLandscopeActivity, DeliveryOrderListActivity::class.java)
                    mainActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(mainActivityIntent)
                }
            }
        })
    }
}
