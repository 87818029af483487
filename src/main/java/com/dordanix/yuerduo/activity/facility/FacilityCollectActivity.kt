package com.dordanix.yuerduo.activity.facility

import android.widget.TextView
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.extention.anko.BillItem
import com.dordanix.yuerduo.widget.camera.CameraLayout
import okhttp3.Call
import org.jetbrains.anko.AnkoContext

/** A facility collection screen (base station, tower, bollard, inspection point) as its form's binders, pickers and callbacks see it. */
abstract class FacilityCollectActivity : BaseActivity() {
    abstract var type: String
    abstract var tvName: TextView?
    abstract var tvType: TextView?
    abstract var tvAttr: TextView?
    abstract var tvArea: TextView?
    abstract var tvDistance: TextView?
    abstract var tvLocation: TextView?
    abstract var tvAddress: TextView?
    abstract var tvMap: TextView?
    open var tvModel: TextView? = null
    open var tvLine: TextView? = null
    abstract var camera: CameraLayout?
    abstract var typeSelectId: String?
    abstract var attrSelectId: String
    open var modelSelectId: String? = ""
    open var lineSelectId: String? = ""
    abstract var salesAreaId: String
    abstract var lat: Double
    abstract var lon: Double
    abstract var locLat: Double
    abstract var locLon: Double
    abstract var billDataTemp: List<BillItem>?
    abstract var httpCall: Call?
    abstract var isCalling: Boolean
    abstract var REQUEST_CODE_LOCATION_SETTINGS: Int

    /** True when the required fields are filled (a toast names the first missing one). */
    abstract fun isDataNull(): Boolean
}

/** A collection screen's form: its screen, and the commit of the form's items. */
interface CollectUi {
    val activity: FacilityCollectActivity
    fun commit(context: AnkoContext<*>, billData: List<BillItem>)
}

/** The scope the row binders of a form are created in. */
class CreateViewScope(val owner: CollectUi) {
    val testUi get() = owner
    val ui get() = owner
}

typealias ViewCreator = CreateViewScope

typealias TestActivityUIFormBinder = CreateViewScope
