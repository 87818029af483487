/*
 * Lets the user report their current position: a button tap requests a location, checks it, keeps
 * it in locationBean and posts it to the upload-location endpoint. upload() reads only
 * locationBean, so the click callback must set that field first. Success closes the screen;
 * failure shows the server message and leaves the screen open for another try.
 */
package com.dordanix.yuerduo.activity.location

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getDevicesID
import com.dordanix.yuerduo.extention.getLocation
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.orhanobut.logger.Logger
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class UploadLocationActivity : BaseActivity() {
    /**
     * Holds the last accepted location; upload() builds its whole request from this field.
     */
    var locationBean: LocationBean? = null
    lateinit var time: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_loaction)
        find<TextView>(R.id.topBar_title).text = "位置上报"


        find<Button>(R.id.btn_upload_location).onClick {
            getLocation(true) { location ->
                Logger.json(Gson().toJson(location))
                // Error code 12 gets its own message about the location permission request; every
                // other result goes through the success check below.
                if (location?.errorCode==12){
                    toast("定位权限请求失败")
                }else{
                    // A null location fails this check because its address counts as empty, so
                    // only a successful fix with a non-empty address is uploaded.
                    if (location?.isSuccess.orFalse() && !location?.address.isNullOrEmpty()) {
                        locationBean = location
                        if (locationBean!=null)
                            upload()
                    } else
                        toast("位置获取失败，请重试")

                }
            }
        }
    }

    fun upload(){
        // Nullable numeric fields are turned into text through the nullable receiver, so a missing
        // lon is sent as the string "null". Missing text fields become an empty string instead,
        // and operType is always "4".
        val params = hashMapOf("createTime" to (locationBean?.createTime ?: ""),
                "lon" to (locationBean?.lon).toString(),
                "lat" to (locationBean?.lat).toString(),
                "provice" to (locationBean?.provice ?: ""),
                "city" to (locationBean?.city ?: ""),
                "district" to (locationBean?.district ?: ""),
                "content" to (locationBean?.content ?: ""),
                "lbstype" to (locationBean?.lbstype).toString(),
                "radius" to (locationBean?.radius).toString(),
                "operType" to (4.toString()),
                "deviceId" to getDevicesID())
        HttpCall.request(applicationContext, URLConstant.UPLOAD_LOCATION,params,object :GsonDialogHttpCallback<BaseBean>(this,"正在提交"){
            override fun onFailure(msg: String, errorCode: Int) {
                Logger.i("位置上报，上传失败"+msg)
                toast("上报失败，$msg")
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                Logger.i("位置上报，上传成功")
                toast("上报成功")
                finish()
            }
        })
    }
}
