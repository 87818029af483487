/*
 * Shows local files and remote attachment entries in a horizontal RecyclerView through a
 * VideoLayoutAdapter. The adapter receives the two backing lists once, in init, and keeps them by
 * reference. Assigning params refills those lists in place from untyped lists in the map, then
 * notifies the adapter. editable is forwarded to the adapter the same way.
 */
package com.dordanix.yuerduo.widget.video

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.widget.LinearLayout

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dordanix.yuerduo.bean.AttachmentBean

import java.io.File

class VideoLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Shared with the adapter, so contents are replaced with clear/addAll and never swapped for a
     * new list.
     */
    val fileList: ArrayList<File> = ArrayList()
    val fileUrlList: ArrayList<AttachmentBean> = ArrayList()
    var cameraLayoutAdapter: VideoLayoutAdapter? = null

    var params: HashMap<String, Any> = HashMap()
        set(value) {
            field = value

            // "data" takes precedence; "dataCache" is only used when "data" is absent
            val dataList = value["data"] as? ArrayList<*>
            dataList?.let {
                // The Gson round trip turns the untyped list into a typed List<File>.
                val dataJson = Gson().toJson(dataList)
                val data = Gson().fromJson<List<File>>(dataJson, object : TypeToken<List<File>>() {}.type)
                // Clearing happens only when a key is present, so a map without both keys keeps
                // the previous files.
                fileList.clear()
                fileList.addAll(data)
            } ?: let {
                val dataList = value["dataCache"] as? ArrayList<*>
                dataList?.let {
                    val dataJson = Gson().toJson(dataList)
                    val data = Gson().fromJson<List<File>>(dataJson, object : TypeToken<List<File>>() {}.type)
                    fileList.clear()
                    fileList.addAll(data)
                }
            }

            // If "urlJsonList" is absent, fileUrlList keeps its previous entries.
            val urlDataList = value["urlJsonList"] as? ArrayList<*>
            urlDataList?.let {
                val dataJson = Gson().toJson(urlDataList)
                val urlData = Gson().fromJson<List<AttachmentBean>>(dataJson, object : TypeToken<List<AttachmentBean>>() {}.type)
                fileUrlList.clear()
                fileUrlList.addAll(urlData)
            }

            // One refresh after both lists have been updated.
            cameraLayoutAdapter?.notifyDataSetChanged()
        }

    var editable: Boolean = true
        set(value) {
            field = value
            cameraLayoutAdapter?.editable = editable
            cameraLayoutAdapter?.notifyDataSetChanged()
        }


    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    /**
     * The lists are declared above init, so they already exist when the adapter is built.
     */
    init {
        val recyclerView = RecyclerView(context)
        addView(recyclerView)
        // addView has already attached default layout params here, so they are non-null only after
        // that call.
        recyclerView.layoutParams.height = LayoutParams.MATCH_PARENT
        recyclerView.layoutParams.width = LayoutParams.MATCH_PARENT
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        cameraLayoutAdapter = VideoLayoutAdapter(fileList, fileUrlList, this)
        // The editable setter does not run for the initializer, so the default is copied into the
        // adapter explicitly.
        cameraLayoutAdapter!!.editable = editable
        recyclerView.adapter = cameraLayoutAdapter!!

    }
}
