package com.dordanix.yuerduo.service

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.amap.api.location.AMapLocation
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.district.DistrictResult
import com.amap.api.services.district.DistrictSearch
import com.amap.api.services.district.DistrictSearchQuery
import com.amap.api.services.geocoder.RegeocodeAddress
import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SpeechSynthesizerListener
import com.baidu.tts.client.TtsMode
import com.google.gson.Gson
import com.dordanix.amap.LocationCallback
import com.dordanix.amap.LocationService
import com.dordanix.yuerduo.MyApplication
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.event.LocationChangeEvent
import com.dordanix.yuerduo.activity.main.MainActivity
import com.dordanix.yuerduo.activity.visit.TimeBean
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.bean.LocationRelatedBean
import com.dordanix.yuerduo.bean.UserLocationStrategy
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.DevicesUtil
import com.dordanix.yuerduo.util.Gps
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.ParsePlaceUtilWithFailure
import com.dordanix.yuerduo.util.SystemEnv
import com.orhanobut.logger.Logger

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.onUiThread

/**
 * Runs one location cycle per ACTION_SEND_LOC intent: gets a fix, applies the stored strategy, and
 * uploads or queues the result.
 */
class AutoLocationReportService : IntentService("AutoLocationReportService"), SpeechSynthesizerListener {
    var location_type = 0
    private var locationService: LocationService? = null
    private var speechSynthesizer: SpeechSynthesizer? = null

    var amapLocListener: LocationCallback = object : LocationCallback {
        override fun onLocation(amapLocation: AMapLocation?) {
            Log.e("123", amapLocation!!.errorCode.toString() + "")
            val sb = StringBuffer()
            //errCode等于0代表定位成功，其他的为定位失败，具体的可以参照官网定位错误码说明
            if (amapLocation != null && amapLocation.errorCode == 0) {
                sb.append("定位成功" + "\n")
                sb.append("定位类型: " + amapLocation.locationType + "\n")
                sb.append("经    度    : " + amapLocation.longitude + "\n")
                sb.append("纬    度    : " + amapLocation.latitude + "\n")
                sb.append("精    度    : " + amapLocation.accuracy + "米" + "\n")
                sb.append("提供者    : " + amapLocation.provider + "\n")

                sb.append("速    度    : " + amapLocation.speed + "米/秒" + "\n")
                sb.append("角    度    : " + amapLocation.bearing + "\n")
                // 获取当前提供定位服务的卫星个数
                sb.append("星    数    : " + amapLocation.satellites + "\n")
                sb.append("国    家    : " + amapLocation.country + "\n")
                sb.append("省            : " + amapLocation.province + "\n")
                sb.append("市            : " + amapLocation.city + "\n")
                sb.append("城市编码 : " + amapLocation.cityCode + "\n")
                sb.append("区            : " + amapLocation.district + "\n")
                sb.append("区域 码   : " + amapLocation.adCode + "\n")
                sb.append("地    址    : " + amapLocation.address + "\n")
                sb.append("兴趣点    : " + amapLocation.poiName + "\n")
            } else {
                //定位失败
                sb.append("定位失败" + "\n")
                sb.append("错误码:" + amapLocation!!.errorCode + "\n")
                sb.append("错误信息:" + amapLocation.errorInfo + "\n")
                sb.append("错误描述:" + amapLocation.locationDetail + "\n")
            }
            sb.append("***定位质量报告***").append("\n")
            sb.append("* WIFI开关：").append(if (amapLocation!!.locationQualityReport.isWifiAble) "开启" else "关闭").append("\n")
            sb.append("* GPS星数：").append(amapLocation.locationQualityReport.getGPSSatellites()).append("\n")
            sb.append("* 网络类型：" + amapLocation.locationQualityReport
                    .getGPSStatus()).append("\n")
            sb.append("****************").append("\n")

            //获取定位信息
            val buffer = sb.toString()

            // The fix's raw coordinates are kept and errorCode is forced to 12. broadcastLocation
            // then skips checkLocation, which needs errorCode 0, but still replays queued uploads.
            if (amapLocation.locationType == 0 && (amapLocation.errorCode == 12 || amapLocation.errorCode == 13 || amapLocation.errorCode == 33)) {
                val locationReportBean = LocationBean(
                    amapLocation!!.latitude,
                    amapLocation.longitude,
                    amapLocation.accuracy
                )
                locationReportBean.errorCode = 12
                broadcastLocation(locationReportBean)
            } else if (amapLocation.errorCode == 0) {

                val bdLocation: Gps
                //高德定位成功，需要转换成百度经纬度
                bdLocation = MapUtil.gcj02_To_Bd09(
                    amapLocation.latitude,
                    amapLocation.longitude
                )

                // An empty address triggers reverse geocoding. Result 1000 uses the geocoder's
                // address. 1804 and 1806 fall back to the fix's own fields. Any other code
                // broadcasts nothing, so no queued replay runs for that fix.
                if (TextUtils.isEmpty(amapLocation.address) || amapLocation.address == "") {
                    ParsePlaceUtilWithFailure(this@AutoLocationReportService).getAddress(
                        LatLonPoint(
                            amapLocation.latitude,
                            amapLocation.longitude
                        ), object : ParsePlaceUtilWithFailure.OnParseLatLonListener {
                            override fun callback(address: RegeocodeAddress?, resultCode: Int) {
                                if (resultCode == 1000) {
                                    val locationReportBean = LocationBean(
                                        bdLocation.wgLon,
                                        bdLocation.wgLat,
                                        amapLocation.accuracy
                                    )
                                    locationReportBean.provice = address!!.province
                                    locationReportBean.city = address.city
                                    locationReportBean.district = address.district
                                    locationReportBean.content = address.formatAddress
                                    locationReportBean.lbstype = amapLocation.locationType
                                    locationReportBean.errorCode = amapLocation.errorCode
                                    locationReportBean.address = address.formatAddress
                                    // checkStartVisit and uploadVisitInfo parse this exact format
                                    // back.
                                    val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    val date = Date(amapLocation.time)
                                    locationReportBean.createTime = sdf2.format(date)

                                    if (TextUtils.isEmpty(locationReportBean.address)) {
                                        // A geocode success with an empty address is downgraded to
                                        // 101 so the fix is not evaluated.
                                        locationReportBean.errorCode = 101
                                    }
                                    broadcastLocation(locationReportBean)
                                } else if (resultCode == 1804 || resultCode == 1806) {//请求速率过快 网络非法结果
                                    val locationReportBean = LocationBean(
                                        bdLocation.wgLon,
                                        bdLocation.wgLat,
                                        amapLocation.accuracy
                                    )
                                    locationReportBean.provice = amapLocation.province
                                    locationReportBean.city = amapLocation.city
                                    locationReportBean.district = amapLocation.district
                                    locationReportBean.lbstype = amapLocation.locationType
                                    locationReportBean.errorCode = amapLocation.errorCode
                                    locationReportBean.address = amapLocation.address
                                    val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                    val date = Date(amapLocation.time)
                                    locationReportBean.createTime = sdf2.format(date)

                                    broadcastLocation(locationReportBean)
                                }
                            }

                        })
                } else {
                    val locationReportBean = LocationBean(
                        bdLocation.wgLon,
                        bdLocation.wgLat,
                        amapLocation.accuracy
                    )
                    locationReportBean.provice = amapLocation.province
                    locationReportBean.city = amapLocation.city
                    locationReportBean.district = amapLocation.district
                    // Strips the first occurrence of province, city and district, so "P Prov C
                    // City D Dist 5 Road" becomes roughly " 5 Road".
                    locationReportBean.content = amapLocation.address.replaceFirst(
                        amapLocation.province,
                        "",
                        false
                    ).replaceFirst(amapLocation.city, "", false).replaceFirst(
                        amapLocation.district,
                        "",
                        false
                    )
                    locationReportBean.lbstype = amapLocation.locationType
                    locationReportBean.errorCode = amapLocation.errorCode
                    locationReportBean.address = amapLocation.address
                    val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val date = Date(amapLocation.time)
                    locationReportBean.createTime = sdf2.format(date)
                    broadcastLocation(locationReportBean)
                }
            } else {//地图定位失败
                val locationReportBean = LocationBean(amapLocation.latitude, amapLocation.longitude, amapLocation.accuracy)
                // Code 14 is kept and every other failure becomes 101. Both skip checkLocation.
                if (amapLocation.errorCode == 14) {//该点定位失败
                    locationReportBean.errorCode = 14
                } else {
                    locationReportBean.errorCode = 101
                }
                broadcastLocation(locationReportBean)
            }
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        // From API 26 the service must show a foreground notification. It uses channel "10" and
        // notification id 4.
        if (Build.VERSION.SDK_INT >= 26) {
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val id = "10"
            val notificationChannel = NotificationChannel(id, "AutoLocationReportService", NotificationManager.IMPORTANCE_DEFAULT)
            nm.createNotificationChannel(notificationChannel)
            val notification = Notification.Builder(this, id)
                .build()
            startForeground(4, notification)
        }
        if (intent != null) {
            val action = intent.action
            if (ACTION_SEND_LOC == action) {
                need_broad_cast = intent.getBooleanExtra(NEED_BROAD_CAST,false)
                // location_type defaults to 2 when the extra is missing.
                location_type = intent.getIntExtra(LOCATION_TYPE,2)

                // The location and HTTP work is handed to the main thread, so onHandleIntent
                // returns immediately. All results arrive later through callbacks.
                onUiThread {
                    var locationStrategy = SystemEnv.getUserLocationStrategy(applicationContext)
                    if(locationStrategy==null){
                        getLocationStrategy(this)
                    }else{
                        // The strategy is cached but polygons were never built, so boundaries are
                        // downloaded again.
                        if(locationStrategy.workAreaJson != null && locationStrategy.workAreaSubList == null){
                            for (workArea in locationStrategy.workAreaJson){
                                getWorkAreaMapPoints(this,workArea.areaCode,locationStrategy)
                            }
                        }
                    }
                    getLoc()
                }
            }
        }
    }

    /**
     * Registers amapLocListener on the application's shared LocationService with type 2 and starts
     * it.
     */
    private fun getLoc() {
        var locationStrategy = SystemEnv.getUserLocationStrategy(applicationContext)
        if(locationStrategy==null){
            locationService = (application as MyApplication).locationService
            locationService?.locationType = 2
            locationService?.setListener(amapLocListener)
            locationService?.start()
        }else{
            locationService = (application as MyApplication).locationService
            locationService?.locationType = 2
            locationService?.setListener(amapLocListener)
            locationService?.start()
        }
    }



    fun broadcastLocation(locationBean: LocationBean) {
        // Only fixes with errorCode 0 and a positive lat are evaluated. Every other fix only
        // triggers the replay of queued records.
        if(locationBean.errorCode==0 && locationBean.lat>0){
            checkLocation(locationBean)
        }
        // Runs on every fix, so queued records are retried whenever a location arrives, whether it
        // succeeded or failed.
        checkLocalHistoryLoc()
    }


    //判断是否是要上传的位置
    private fun checkLocation(locationBean: LocationBean){
        // Decides whether a valid fix leads to a location, area or visit upload. Without a stored
        // strategy every fix is uploaded.
        var locationStrategy = SystemEnv.getUserLocationStrategy(applicationContext)
        var time = System.currentTimeMillis()
        var previousTime : Long = 0
        try {
            // With no stored upload time, the !! throws and the catch leaves previousTime at 0, so
            // the first fix always passes the interval gate below.
            previousTime = SystemEnv.getAutoUploadPositionTime(applicationContext)!!
        }catch (e : Exception){}
        if(locationStrategy!=null){
            //判断当前的时间是否定时上传时间
            if(time - previousTime >= locationStrategy.regularlyReportNum.toInt() * 60 * 1000){
                if(locationStrategy.signStart!=null && locationStrategy.signEnd!=null){
                    //判断是否签到时间内
                    val startMillis = getMillis(locationStrategy.signStart)
                    val endMillis = getMillis(locationStrategy.signEnd)
                    time = System.currentTimeMillis()
                    // Both bounds are today's date at the given HH:mm. A window whose end is
                    // earlier than its start, such as 22:00 to 06:00, never matches.
                    if(startMillis<=time && time <=endMillis){
                        if(locationStrategy.checkOutArea==true && locationStrategy.workAreaSubList!=null){
                            checkInTheArea(locationBean,locationStrategy)
                        }
                        //判断是否拜访
                        if(locationStrategy.automaticVisit==true){
                            checkVisitCustomer(locationBean,locationStrategy)
                        }
                        // A direct upload happens only when neither area nor visit rules are
                        // active. Otherwise those checks decide whether to upload.
                        if((locationStrategy.checkOutArea==false || locationStrategy.workAreaSubList==null)
                            && locationStrategy.automaticVisit==false){//检查上一次位置是否符合要求，
                            //如果未设置拜访规则和限制区域规则，则只根据距离和时间判断是否上传位置
                            uploadLocation(locationBean,locationStrategy!!)
                        }
                    }else{//不处于上报的时间段内
                        //如果是外勤拜访时需要和服务器获取时间
                        var visitChannelInfo : ChannelRelationBean? = SystemEnv.getChannelVisitInfo(applicationContext)
                        // Outside the sign window, only a visit already in progress is evaluated,
                        // so it can still be closed.
                        if(visitChannelInfo!=null){
                            checkVisitCustomer(locationBean,locationStrategy)
                        }else{
                            Logger.e("不在上报时间点")
                        }
                    }
                }else{
                    Logger.e("没有排班")
                }
            }
        }else{
            //如果没有策略数据直接上传
            uploadLocationToServer(locationBean)
        }
    }

    //判断用户是否在指定的区域内
    private fun checkInTheArea(locationBean: LocationBean, locationStrategy: UserLocationStrategy){
        val now = System.currentTimeMillis()
        val previousTime = SystemEnv.getAutoUploadPositionTime(applicationContext)
        val isInTheArea = SystemEnv.getUserIsInTheArea(applicationContext)
        //将位置坐标系转换成GCJ-02
        val userLatLng = MapUtil.bd09_To_Gcj02(locationBean.lat,locationBean.lon)
        var isIn = false
        for (worklist in locationStrategy.workAreaSubList){
            if(MapUtil.isPtInPoly(userLatLng.wgLon,userLatLng.wgLat,worklist.toTypedArray())){
                isIn = true
                break
            }
        }
        val newIsInTheArea : Int
        // 2 means inside a work area and 1 means outside. The value is sent as "type", and the
        // notification text maps 2 to entry.
        if(isIn) newIsInTheArea = 2 else newIsInTheArea = 1
        //首次判断上报位置
        if(previousTime==null){
            // First evaluation, with no upload time yet. Being outside is reported as an exit.
            // Being inside stores the previous state and falls through to the time and distance
            // rule.
            if(newIsInTheArea==1){
                //用户脱离工作区
                uploadUserInTheAreaState(newIsInTheArea,locationBean)
            }else{
                //用户处于工作区内
                SystemEnv.saveUserIsInTheArea(applicationContext,isInTheArea)
                uploadLocation(locationBean,locationStrategy)
            }
        }else{
            // Same UTC day. A state change is reported through uploadUserInTheAreaState, which
            // stores the new state on success or when queued. An unchanged state uses the time and
            // distance rule.
            if(isSameDay(now,previousTime)==true){
                if(isInTheArea!=null){
                    //计算当前的状态是否和上次状态一致
                    if(isInTheArea==newIsInTheArea){
                        //如果一致则开始执行其他判断
                        uploadLocation(locationBean,locationStrategy)

                    }else{
                        uploadUserInTheAreaState(newIsInTheArea,locationBean)

                    }

                }else{
                    //第一次定位判断上传
                    uploadLocation(locationBean,locationStrategy)
                    //保存状态
                    SystemEnv.saveUserIsInTheArea(this,newIsInTheArea)
                }
            }else{//开始新的一天
                //先保存上一次的状态
                SystemEnv.saveUserIsInTheArea(applicationContext,isInTheArea)
                // Day change. Being outside is reported again even if it was already outside
                // yesterday. Being inside only applies the time and distance rule.
                if(newIsInTheArea==1){//用户脱离工作区
                    uploadUserInTheAreaState(newIsInTheArea,locationBean)
                }else{//用户处于工作区内
                    uploadLocation(locationBean,locationStrategy)
                }
            }
        }
    }

    //上传用户入区脱区信息
    private fun uploadUserInTheAreaState(isInTheArea:Int,locationBean: LocationBean,
                                         isSave:Boolean = true,historyBean: LocationRelatedBean? = null){
        // Sends an entry or exit event. isSave=false marks a replay of the queued historyBean.
        var params =  hashMapOf("type" to isInTheArea.toString(),
            "location" to Gson().toJson(locationBean))
        HttpCall.request(applicationContext, URLConstant.OUT_AREA_PUSH_INFO,
            params, object : GsonHttpCallback<BaseBean>() {
                public override fun onFailure(msg: String, errorCode: Int) {
                    Logger.i("脱区入区记录上传失败" + msg)
                    if (errorCode <= 2 && isSave) {
                        val localLoc = LocationRelatedBean()
                        localLoc.locationBean = locationBean
                        localLoc.type = 2
                        localLoc.outAreaType = isInTheArea
                        val uuid = UUID.randomUUID()
                        localLoc.uuid = uuid.toString()
                        // Assumes the stored list comes back as an ArrayList; any other List type
                        // fails this cast.
                        val localList = SystemEnv.getLocalLocationRelatedData(applicationContext) as ArrayList<LocationRelatedBean>
                        localList.add(localLoc)
                        SystemEnv.saveLocalLocationRelatedData(applicationContext, localList)
                        SystemEnv.saveUserIsInTheArea(applicationContext, isInTheArea)
                        val title = if (isInTheArea == 2) "入区提醒" else "脱区提醒"
                        val content = if (isInTheArea == 2) "您已入区" else "您已脱区"
                        sendNotification(title, content)
                    }
                }

                public override fun onSuccess(result: ResultHolder<BaseBean>) {
                    Logger.i("脱区入区记录上传成功-----  type= " + isInTheArea + "  --- ")
                    if (isSave) {
                        val title = if (isInTheArea == 2) "入区提醒" else "脱区提醒"
                        val content = if (isInTheArea == 2) "您已入区" else "您已脱区"
                        sendNotification(title, content)
                        SystemEnv.saveUserIsInTheArea(applicationContext, isInTheArea)
                        SystemEnv.saveLatestSuccessLocation(applicationContext, locationBean)
                    } else if(historyBean != null){
                        removeLocalData(historyBean)
                    }
                    // An area state upload also resets the upload timer, so the next location
                    // upload waits for the interval again.
                    SystemEnv.updateAutoUploadPositionTime(applicationContext)
                    //更新用户的数据
                    getLocationStrategy(applicationContext)
                }
            })
    }

    //上传位置到服务器
    private fun uploadLocation(locationBean: LocationBean,locationStrategy: UserLocationStrategy?){
        //判断移动距离和移动时间是否满足条件要求
        val now = System.currentTimeMillis()
        // Uploads when there is no previous upload, no strategy, the interval has passed, or the
        // user moved farther than distance.
        val previousTime = SystemEnv.getAutoUploadPositionTime(applicationContext)
        if(previousTime!=null){
            if(locationStrategy!=null){
                // interval is in minutes, so 10 gives 600_000 ms. When that much time has passed,
                // the fix uploads regardless of distance.
                if(now-previousTime> locationStrategy.interval*60*1000){
                    uploadLocationToServer(locationBean)
                }else{
                    //判断距离
                    val preBean = SystemEnv.getLatestSuccessLocation(applicationContext)
                    // GetDistance is scaled by 1000 to compare against distance in metres. 0.25
                    // gives 250, which uploads when distance is 200.
                    val distance = MapUtil.GetDistance(locationBean.lat,locationBean.lon,
                        preBean.lat,preBean.lon)*1000
                    if(distance>locationStrategy.distance){
                        uploadLocationToServer(locationBean)
                    }
                }
            }else{
                uploadLocationToServer(locationBean)
            }
        }else{
            uploadLocationToServer(locationBean)
        }
    }

    //用户位置上传服务器
    private fun uploadLocationToServer(locationBean: LocationBean,isSave:Boolean = true,historyBean: LocationRelatedBean? = null){
        // Location updates stop before each upload. They restart only when the next
        // ACTION_SEND_LOC intent calls getLoc.
        locationService?.stop()
        val params = hashMapOf(
            "createTime" to (locationBean.createTime ?: ""),
            "lon" to locationBean.lon.toString(),
            "lat" to locationBean.lat.toString(),
            "provice" to (locationBean.provice ?: ""),
            "city" to (locationBean.city ?: ""),
            "district" to (locationBean.district ?: ""),
            "content" to (locationBean.content ?: ""),
            "lbstype" to locationBean.lbstype.toString(),
            "radius" to locationBean.radius.toString(),
            "operType" to 1.toString(),
            "deviceId" to DevicesUtil.getUUID(this)
        )
        HttpCall.request(applicationContext, URLConstant.UPLOAD_LOCATION,
            params, object : GsonHttpCallback<BaseBean>() {
                public override fun onFailure(msg: String, errorCode: Int) {
                    // 如果失败是服务器问题，则把本地数据保存起来以后再上传
                    if (errorCode <= 2 && isSave) {
                        val localLoc = LocationRelatedBean()
                        localLoc.locationBean = locationBean
                        localLoc.type = 1  // 位置类型数据
                        val uuid = UUID.randomUUID()
                        localLoc.uuid = uuid.toString()
                        val localList = SystemEnv.getLocalLocationRelatedData(applicationContext) as ArrayList<LocationRelatedBean>
                        localList.add(localLoc)
                        SystemEnv.saveLocalLocationRelatedData(applicationContext, localList)
                    }
                }

                public override fun onSuccess(result: ResultHolder<BaseBean>) {
                    SystemEnv.saveLatestSuccessLocation(applicationContext, locationBean)
                    SystemEnv.updateAutoUploadPositionTime(applicationContext)
                    if(!isSave && historyBean != null){
                        removeLocalData(historyBean)
                    }
                    // Each successful upload refetches the strategy and posts a
                    // LocationChangeEvent.
                    getLocationStrategy(applicationContext)
                }
            })
    }

    /**
     * Only flags the record by uuid. It is removed from storage on the next checkLocalHistoryLoc.
     */
    private fun removeLocalData(historyBean: LocationRelatedBean){
        val localList = SystemEnv.getLocalLocationRelatedData(applicationContext) as ArrayList<LocationRelatedBean>
        if (localList.size > 0) {
            for (localBean in localList){
                if(localBean.uuid == historyBean.uuid){
                    localBean.isUpload = true
                }
            }
        }
        //更新本地保存的数据
        SystemEnv.saveLocalLocationRelatedData(applicationContext, localList)
    }

    private fun checkLocalHistoryLoc(){
        var localList = SystemEnv.getLocalLocationRelatedData(applicationContext) as ArrayList<LocationRelatedBean>
        if (localList.size > 0) {
            // Records flagged isUpload by removeLocalData are dropped and storage is rewritten
            // here. Each remaining record is re-sent with isSave=false, so a failed retry is not
            // queued a second time, and a success flags it by uuid.
            localList = localList.filter { !it.isUpload } as ArrayList<LocationRelatedBean>
            SystemEnv.saveLocalLocationRelatedData(applicationContext, localList)
            for (locationBean in localList) {
                //按类型重新上传
                when (locationBean.type) {
                    // Type codes match the ones written by the onFailure handlers: 1 is a
                    // location, 2 is an area entry or exit, and 3 is a visit record.
                    1 -> uploadLocationToServer(locationBean.locationBean,false,locationBean) //位置上传

                    2 -> uploadUserInTheAreaState(locationBean.outAreaType,locationBean.locationBean,false,locationBean)  // 上传脱区入区状态
                    3 -> uploadVisitInfo(locationBean.channelRelationBean,locationBean.locationBean,false,locationBean)
                }
            }
        }
    }

    //判断需不需要拜访客户
    private fun checkVisitCustomer(locationBean: LocationBean,locationStrategy: UserLocationStrategy){
        val now = System.currentTimeMillis()
        if(locationStrategy.channelList!=null){
            //判断本地是否正在开始拜访客户，
            val localChannel = SystemEnv.getChannelVisitInfo(applicationContext)
            if(localChannel!=null){
                //先判断当前位置和拜访客户的位置，如果在此区域外开始结束拜访
                val distance_channel = MapUtil.GetDistance(locationBean.lat,locationBean.lon,
                    localChannel.lat,localChannel.lon)*1000
                // Still within range1 metres of the customer being visited, so the visit stays
                // open and nothing else happens.
                if(distance_channel<localChannel!!.range1){
                    //未脱离拜访区域
                    return
                }
                val timeLong = localChannel.visitStartTime.toDouble()
                // Without visitFrequencyInfo there is no stay requirement: leaving the range
                // records the visit at once.
                val stayTime = if (localChannel.visitFrequencyInfo != null) {
                    var temp = 0
                    // 计算客户拜访需要的停留时间
                    when (localChannel.visitFrequencyInfo.stayType) {
                        // stayNum is in minutes here, so 30 gives 1_800_000 ms.
                        1 -> temp = localChannel.visitFrequencyInfo.stayNum.toInt() * 60 * 1000
                        2 -> temp = localChannel.visitFrequencyInfo.stayNum.toInt() * 60 * 60 * 1000
                        // These Int products stay in range only up to 24 days (24 × 86_400_000 =
                        // 2_073_600_000).
                        3 -> temp = localChannel.visitFrequencyInfo.stayNum.toInt() * 24 * 60 * 60 * 1000
                    }
                    temp
                }else{
                    SystemEnv.deleteChannelVisitInfo(applicationContext)
                    uploadVisitInfo(localChannel,locationBean)
                    return
                }
                // visitStartTime is an epoch-ms string. A stay shorter than stayTime discards the
                // visit and shows a failure notification.
                if(now - timeLong > stayTime){
                    //已达到其停留时间，并且符合特征则生成拜访记录，删除拜访数据
                    SystemEnv.deleteChannelVisitInfo(applicationContext)
                    uploadVisitInfo(localChannel,locationBean)
                }else{
                    sendNotification("拜访提醒", "对不起，拜访客户${localChannel!!.channelCompanyName}失败，停留时间不足")
                    //否则删除拜访数据
                    SystemEnv.deleteChannelVisitInfo(applicationContext)
                }
                return
            }else{
                //判断用户当前所处的拜访区域
                for(channel in locationStrategy.channelList){
                    var distance = MapUtil.GetDistance(locationBean.lat,locationBean.lon,
                        channel.lat,channel.lon)*1000
                    if(distance<channel.range1){
                        //如果在拜访区，并且是半自动或者自动拜访，
                        if((channel.visitFinishState==1 || channel.visitFinishState==2)
                            && channel.visitBillState==1){ //正式账号可以拜访
                            getServerStartTimeAndCheckVisit(channel,locationBean)
                            // 做完后直接跳出循环
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Records a completed visit. On a retriable failure it is queued as type 3 together with its
     * end time.
     */
    private fun uploadVisitInfo(channel: ChannelRelationBean, locationBean: LocationBean,
                                isSave:Boolean = true,historyBean: LocationRelatedBean? = null){
        var isoutline = "1"
        // "2" marks a replay from the local queue and "1" a live upload.
        if(!isSave && historyBean != null) isoutline = "2"
        val params = mapOf("channelId" to channel.channelid.toString(),
                "startDate" to channel.visitStartTime,
                "location" to Gson().toJson(locationBean),"isoutline" to isoutline)
        HttpCall.request(applicationContext, URLConstant.AUTO_SAVE_VISIT_DATA, params,
                object : GsonHttpCallback<BaseBean>() {
                    override fun onFailure(msg: String, errorCode: Int) {
                        Logger.i("拜访记录上传失败：" + msg)
                        if (errorCode <= 2 && isSave) {
                            val localLoc = LocationRelatedBean()
                            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            // visitEndTime is taken from the fix time, so checkStartVisit can
                            // measure the interval from queued visits.
                            channel.visitEndTime = sdf.parse(locationBean.createTime).time.toString()
                            localLoc.channelRelationBean = channel
                            localLoc.locationBean = locationBean
                            localLoc.type = 3  // 拜访记录
                            val uuid = UUID.randomUUID()
                            localLoc.uuid = uuid.toString()
                            val localList = SystemEnv.getLocalLocationRelatedData(applicationContext) as ArrayList<LocationRelatedBean>
                            localList.add(localLoc)
                            // The success notice is shown even when the upload is only queued,
                            // since the record is retried later.
                            sendNotification("拜访提醒", "您已成功拜访客户${channel.channelCompanyName}")
                            SystemEnv.saveLocalLocationRelatedData(applicationContext, localList)
                        }
                    }

                    override fun onSuccess(result: ResultHolder<BaseBean>) {
                        // Only result 1 counts. Any other result neither notifies nor clears a
                        // queued record, so it is retried.
                        if(result.result==1){
                            if(isSave){
                                sendNotification("拜访提醒", "您已成功拜访客户${channel.channelCompanyName}")
                            }
                            if(!isSave && historyBean != null){
                                removeLocalData(historyBean)
                            }
                            SystemEnv.saveLatestSuccessLocation(applicationContext, locationBean)
                            getLocationStrategy(applicationContext)
                        }
                    }
                })
    }

    /**
     * Starts a visit at the server's time for this channel, or at the local time if the request
     * fails.
     */
    private fun getServerStartTimeAndCheckVisit(channel: ChannelRelationBean,locationBean: LocationBean){
        val params = mapOf("channelId" to channel.channelid.toString(),
                "checkType" to "2")
        HttpCall.request(applicationContext, URLConstant.GET_SERVER_TIME, params,
                object : GsonHttpCallback<TimeBean>() {
                    override fun onFailure(msg: String, errorCode: Int) {
                        Logger.i("获取拜访开始时间失败：" + msg)
                        // If the server time can't be fetched and the failure is retriable, the
                        // local fix time is used, but only when checkStartVisit allows the visit.
                        if (errorCode <= 2 && checkStartVisit(channel,locationBean)) {
                            // parse() reads only the matching prefix, so "2020-01-01 09:15:42"
                            // becomes 09:15:00 and the start is truncated to the minute.
                            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                            channel!!.visitStartTime = sdf.parse(locationBean.createTime).time.toString()
                            channel!!.isVisiting = true
                            //发通知提醒用户，已开始拜访客户
                            SystemEnv.saveChannelVisitInfo(applicationContext, channel)
                            sendNotification("拜访提醒", "您已开始拜访客户${channel.channelCompanyName}")
                        }
                    }

                    override fun onSuccess(result: ResultHolder<TimeBean>) {
                        if (result.result == 1) {
                            // The server's start time replaces the local one. This path does not
                            // consult checkStartVisit.
                            channel.visitStartTime = result.dataList[0].timeLong
                            channel!!.isVisiting = true
                            //发通知提醒用户，已开始拜访客户
                            SystemEnv.saveChannelVisitInfo(applicationContext, channel)
                            //更新用户的数据
                            getLocationStrategy(applicationContext)
                            sendNotification("拜访提醒", "您已开始拜访客户${channel.channelCompanyName}")
                        }
                    }
                })
    }

    /**
     * Returns true only while under the visit limit and past the required interval since the last
     * visit.
     */
    private fun checkStartVisit(channel: ChannelRelationBean,locationBean: LocationBean) : Boolean{
        //获取本次拜访的客户拜访记录信息
        var localTimes = 0
        var localRecords = ArrayList<LocationRelatedBean>()
        val localList = SystemEnv.getLocalLocationRelatedData(applicationContext) as ArrayList<LocationRelatedBean>
        if (localList.size > 0) {
            for (locationBean in localList){
                if(locationBean.type == 3 && locationBean.channelRelationBean.channelid == channel.channelid){
                    localTimes++
                    localRecords.add(locationBean)
                }
            }
        }
        // 1 判断次数 -->已经达到最多拜访次数
        if (channel!!.visitFrequencyInfo.visitNum.toInt() <= channel!!.visitNum+localTimes) {
            return false
        }

        // 2 判断时间
        // 2.1 按照设定的拜访间隔，判断是否达到拜访时间间隔 单位 分钟,小时,天
        var intervalTime = 0
        val intervalType = channel!!.visitFrequencyInfo.intervalType
        if (intervalType == 1) {
            // intervalType 1 is minutes, 2 is hours and 3 is days, so 2 hours gives 7_200_000 ms.
            // Any other type leaves the interval at 0, so the time check always passes.
            intervalTime = channel!!.visitFrequencyInfo.intervalNum.toInt() * 60 * 1000
        } else if (intervalType == 2) {
            intervalTime = channel!!.visitFrequencyInfo.intervalNum.toInt() * 60 * 60 * 1000
        } else if (intervalType == 3) {
            intervalTime = channel!!.visitFrequencyInfo.intervalNum.toInt() * 24 * 60 * 60 * 1000
        }
        val timeStr = locationBean.createTime

        // 转换时间格式
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)

        var pretime: Long = 0
        // 最后一次拜访的时间
        if (localTimes > 0) {
            for (localRecord in localRecords) {
                var endTime = localRecord!!.channelRelationBean.visitEndTime
                if (endTime != null) {
                    if(!endTime.isEmpty() && endTime.toLong() > pretime) pretime = endTime.toLong()
                }
            }

        } else if (channel!!.lastVisitTime != null) {
            pretime = channel!!.lastVisitTime
        }
        // createTime must be "yyyy-MM-dd HH:mm:ss". With pretime 0 any real time passes.
        if (sdf.parse(timeStr).time - pretime >= intervalTime) {
            return true
        } else {
            return false
        }
    }

    /**
     * Refreshes the strategy only for a logged-in user. Failures are only logged.
     */
    fun getLocationStrategy(context: Context){
        val userBean = SystemEnv.getLogin(context)
        if (userBean != null) {
            HttpCall.request(context, URLConstant.GET_ALL_DATA_STRAYG,
                null, object : GsonHttpCallback<UserLocationStrategy>() {

                public override fun onFailure(msg: String, errorCode: Int) {
                    Logger.i("用户策略更新下载失败")
                }

                public override fun onSuccess(result: ResultHolder<UserLocationStrategy>) {
                    Logger.i("用户策略更新成功")
                    if (result.data != null) {
                        val locationStrategy = result.data as UserLocationStrategy
                        //记录每次更新的时间
                        locationStrategy.lastGetStrategyTime = System.currentTimeMillis()
                        // The drawn areas are converted first, so the strategy saved below keeps them.
                        if(locationStrategy.areaPointList != null){
                            val areaos = ArrayList<List<LatLng>>()
                            for (arealist in locationStrategy.areaPointList){
                                val points = ArrayList<LatLng>()
                                for (loc in arealist!!){
                                    val xy = MapUtil.bd09_To_Gcj02(loc.latitude,loc.longitude)
                                    points.add(LatLng(xy.wgLat,xy.wgLon))
                                }
                                areaos.add(points)
                            }
                            locationStrategy.workAreaSubList = areaos
                        }
                        // With work areas, saving waits for each boundary search callback, which
                        // saves after appending its polygon. Otherwise the strategy is saved here.
                        if(locationStrategy.workAreaJson != null){
                            for (workArea in locationStrategy.workAreaJson){
                                //获取指定区的地图轮廓点
                                getWorkAreaMapPoints(context,workArea.areaCode,locationStrategy)
                            }
                        }else{
                            SystemEnv.saveUserLocationStrategy(context, locationStrategy)
                        }

                        //更新成功时发送位置变化事件
                       EventBus.getDefault().post(LocationChangeEvent(SERVER_NAME))
                    }
                }
            })
        }

    }

    //下载拜访区域轮廓
    private fun getWorkAreaMapPoints(context: Context, key: String, locationStrategy: UserLocationStrategy){
        // Searches the district by area code. The callback appends one GCJ-02 polygon and saves
        // the strategy.
        val districtSearch = DistrictSearch(context)
        val query = DistrictSearchQuery()
        query.keywords = key                    // 查询关键字
        query.setShowBoundary(true)
        districtSearch.query = query
        districtSearch.setOnDistrictSearchListener(object : DistrictSearch.OnDistrictSearchListener {
            override fun onDistrictSearched(districtResult: DistrictResult) {
                // 获取行政区域
                val districtList = districtResult.district
                // 得到边界坐标集合
                val lantlonts = ArrayList<LatLng>()
                for (item in districtList) {
                    val buff = item.districtBoundary()
                    // 取最长的边界字符串
                    var maxInt = 0
                    var maxIndex = 0
                    for (lantlong in buff) {
                        // Picks the longest boundary string of the district, usually its main
                        // outline rather than small enclaves.
                        if(lantlong!!.length >= maxInt){
                            maxInt = lantlong!!.length
                           maxIndex =  buff.indexOf(lantlong)
                        }
                    }
                    val str = buff[maxIndex]!!
                    // 拆分出各个坐标点
                    val longlant = str.split(";").toTypedArray()
                    // 将字符串中每个坐标点得到并放入集合
                    for (lot in longlant) {
                        val slot = lot.split(",").toTypedArray()
                        // 判断字符串中是否有两个数字
                        if (slot.size == 2) {
                            try {
                                val lng = slot[0].toDouble()
                                val lat = slot[1].toDouble()
                                // LatLng takes latitude first, which is the reverse of the string
                                // order.
                                lantlonts.add(LatLng(lat, lng))
                            }catch (e : Exception){
                                e.printStackTrace()
                            }
                        }
                    }
                }
                val userStrategy = SystemEnv.getUserLocationStrategy(context)
                if(userStrategy!=null){
                    // Same fetch stamp means earlier callbacks of this fetch already saved
                    // polygons. Adopting them lets each area add one polygon instead of replacing
                    // the rest.
                    if(userStrategy.lastGetStrategyTime == locationStrategy.lastGetStrategyTime){
                        locationStrategy.workAreaSubList = userStrategy.workAreaSubList
                    }
                }
                locationStrategy.workAreaSubList.add(lantlonts)
                //指定下载就要立马保存到本地
                SystemEnv.saveUserLocationStrategy(context, locationStrategy)
            }
        })
        //异步搜索

        districtSearch.searchDistrictAnsy()
    }

    //发送通知
    private fun sendNotification(title : String, content : String){
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = Intent(applicationContext, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent, 0)
        // API 26+ needs the channel "10012", which is created below before notify.
        val builder  = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationBuilder = Notification.Builder(this, "10012")
            notificationBuilder
        } else {
            Notification.Builder(this)
        }
        // 点击后自动取消
        builder.setAutoCancel(true)
        // 设置通知标题
        builder.setContentTitle(title)
        // 设置通知内容
        builder.setContentText(content)
        // 设置通知小图标
        builder.setSmallIcon(R.drawable.logo)
        // 设置通知大图标
        builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.logo))
        // 设置通知优先级
        builder.setPriority(Notification.PRIORITY_HIGH)
        // 设置点击意图PendingIntent
        builder.setContentIntent(pendingIntent)
        // 8以上适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId="10012"
            val channelName="用户通知"
            val importance= NotificationManager.IMPORTANCE_DEFAULT
            val channel= NotificationChannel(channelId, channelName, importance)
            channel.enableLights(true)
            channel.lightColor= Color.GREEN
            channel.setShowBadge(false)
            notificationManager!!.createNotificationChannel(channel)
        }
        // 创建并发送通知
        val notification : Notification = builder.build()
        // The fixed id 1 makes each new notice replace the previous one.
        notificationManager.notify(1, notification)
    }

    private fun sendSpeech(content : String){
        // 设置语音合成参数
        speechSynthesizer = SpeechSynthesizer.getInstance()
        speechSynthesizer?.let {
            it.setContext(this)
            it.setSpeechSynthesizerListener(this)
            // 请替换为语音开发者平台上注册应用得到的App ID (AppKey)
            it!!.setAppId("YOUR_APP_ID")
            it.setApiKey("YOUR_API_KEY",  // 此处传入 Api Key
                "YOUR_SECRET_KEY")
            it!!.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0")
            it!!.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT)
            // 验证授权是否可用
            val authInfo = it!!.auth(TtsMode.ONLINE)
            if (authInfo.isSuccess) {
                Logger.e("SpeechSynthesizer  auth success")
            } else {
                // 授权失败
                val errorMsg = authInfo.ttsError.detailMessage
                Logger.e("SpeechSynthesizer auth failed errorMsg=$errorMsg")
            }
            it!!.initTts(TtsMode.ONLINE)
            // 设置语音合成参数，详像百度语音开发文档-语音合成开发文档
            // 音量：[0-15]
            it!!.setParam(SpeechSynthesizer.PARAM_VOLUME, "15")
            // 语速：[0-15]
            it!!.setParam(SpeechSynthesizer.PARAM_SPEED, "5")
            // 音调：[0-15]
            it!!.setParam(SpeechSynthesizer.PARAM_PITCH, "5")
            // 发音人（在线引擎），可用参数为0,1,2,3。。。（服务器端会动态增加），各个值含义参见文档，以文档说明为准。0--普通女声，1--普通男声，2--特别男声，3--情感男声。。。
            it!!.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0")
            it!!.setParam(SpeechSynthesizer.PARAM_VOCODER_OPTIM_LEVEL, "0")
            val result = it!!.speak(content)
            if (result < 0) {
                Logger.e("语音error,please look up error code in doc or URL:http://yuyin.baidu.com/docs/tts/122 ")
            }
        }
    }

    /**
     * Expects "HH:mm", at least two numeric parts split by ':'. Fewer parts throw an index error
     * and non-numeric parts throw NumberFormatException. "08:30" gives today at 08:30:00.000 in
     * the device time zone.
     */
    private fun getMillis(time : String) : Long{
        val array = time.split(":")
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, array[0].toInt())
        calendar.set(Calendar.MINUTE, array[1].toInt())
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND))
        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND))
        return calendar.timeInMillis
    }

    private fun isSameDay(time1 : Long, time2 : Long) : Boolean{
        val milliSecondsOfDay = 24 * 60 * 60 * 1000
        // Counts whole days since the epoch, which are UTC days, not local ones. With 86_400_000
        // ms per day, 86_399_999 and 86_400_000 fall on different days. In UTC+8 that boundary is
        // 08:00 local time.
        if( time1 / milliSecondsOfDay != time2/ milliSecondsOfDay) return false
        return true
    }

    companion object {
        val BROAD_CAST = "com.dordanix.yuerduo.service.billLoc"
        val ACTION_SEND_LOC = "com.dordanix.yuerduo.service.action.SendLocToServer"
        val NEED_BROAD_CAST = "com.dordanix.yuerduo.service.needBroadCost"
        var LOCATION_TYPE = "com.dordanix.yuerduo.service.type"
        var SERVER_NAME = "AutoLocationReportService"
    }
    var need_broad_cast : Boolean = false
    override fun onSynthesizeStart(p0: String?) {
    }

    override fun onSpeechProgressChanged(p0: String?, p1: Int) {
    }

    override fun onSpeechStart(p0: String?) {
    }

    override fun onSpeechFinish(p0: String?) {
        Logger.e("onSpeechFinish  p0:" + p0)
    }

    override fun onSynthesizeFinish(p0: String?) {
        Logger.e("onSynthesizeFinish  p0:" + p0)
    }

    override fun onError(utteranceId: String?, speechError: SpeechError?) {
        Logger.e("onError   错误发生：" + speechError?.description + "，错误编码："
                + speechError?.code + "，序列号:" + utteranceId)
        speechSynthesizer?.stop()
    }

    override fun onSynthesizeDataArrived(p0: String?, p1: ByteArray?, p2: Int, p3: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        if(speechSynthesizer!=null){
            try {
                speechSynthesizer?.release()
            }catch (e : Exception){
                e.printStackTrace()
            }
        }
    }
}
