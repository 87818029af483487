/*
 * Shows an itinerary's pictures in a RecyclerView, listing remote images (host-prefixed paths)
 * first and local files after. The adapter registers with EventBus when created and stays
 * registered until a CameraUnregisterEvent carries the hash of its own context. Each delete event
 * removes the matching entry from the bean, sets imgChanged, saves the bean under its itinerary
 * date, asks a hosting ItineraryActivity to reload, and refreshes the list. Tapping an item opens
 * ImageViewPagerActivity with the pictures split into URLs and files, plus the index of the tapped
 * one.
 */
package com.dordanix.yuerduo.widget.calendartest

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.itinerary.ItineraryActivity
import com.dordanix.yuerduo.bean.AttachmentBean
import com.dordanix.yuerduo.bean.ItineraryBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.util.PreferenceUtil
import com.dordanix.yuerduo.widget.camera.CameraDeleteEvent
import com.dordanix.yuerduo.widget.camera.CameraUnregisterEvent
import com.dordanix.yuerduo.widget.camera.CameraUrlDeleteEvent
import com.dordanix.yuerduo.widget.camera.ImageViewPagerActivity

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class PictureAdapter(val context: Context) : RecyclerView.Adapter<PictureAdapter.ItemViewHolder>() {
    var data: ItineraryBean? = null

    /**
     * The getter rebuilds the list on every read and ignores the assigned value, e.g. imgList
     * ["a.jpg"] and local ["/sd/b.jpg"] give [host + "a.jpg", "/sd/b.jpg"]; a null remote entry
     * becomes the host alone.
     */
    var dataStringList = ArrayList<String>()
        get() = when (data) {
            null -> ArrayList()
            else -> ArrayList<String>().apply {
                data?.imgList?.forEach { add(URLConstant.ServiceHost + (it?:"").trim()) }
                data?.imgLocalPathList?.let { addAll(it) }
            }
        }

    init {
        EventBus.getDefault().register(this)
        dataStringList = ArrayList()
    }

    @Subscribe infix fun onEvent(event: CameraUnregisterEvent) {
        // Only the adapter created with the same context unregisters, so adapters on other screens
        // keep receiving events.
        if (context.hashCode() == event.contextHashCode) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe infix fun onEvent(event: CameraUrlDeleteEvent) {
        val eventPath = event.image.fileUrl
        data?.let {
            it.imgList?.apply {
                // Strips the host prefix to get the relative path stored in imgList; substring
                // throws if fileUrl is shorter than ServiceHost.
                val path = eventPath.substring(URLConstant.ServiceHost.length,eventPath.length)
                if (indexOf(path) != -1)
                    remove(path)
            }
            it.imgChanged = true
            PreferenceUtil.save(context,data,data?.itineraryDate)
            val itineraryActivity = context as? ItineraryActivity
            itineraryActivity?.reloadLocalData()
            itineraryActivity?.reLoadUI()
        }
        notifyDataSetChanged()
    }

    @Subscribe infix fun onEvent(event: CameraDeleteEvent) {
        val eventPath = event.image.path
        data?.let { data ->
            data.imgLocalPathList?.let {
                if (it.indexOf(eventPath) != -1)
                    it.remove(eventPath)
            }
            data.imgChanged = true
            PreferenceUtil.save(context,data,data?.itineraryDate)
            val itineraryActivity = context as? ItineraryActivity
            itineraryActivity?.reloadLocalData()
            itineraryActivity?.reLoadUI()
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        dataStringList[position].also {
            holder.itemView.apply {
                // The tag keeps the shown string so the click handler can find this item's
                // position.
                tag = it
                Glide.with(context).load(it).placeholder(R.drawable.loading).into(findViewById(R.id.imageView) as ImageView)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder =
            ItemViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.layout_picture_item, parent, false))

    /**
     * Reading the size runs the getter again, so the count always follows the current bean.
     */
    override fun getItemCount(): Int = dataStringList.size

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val iUrlList = ArrayList<AttachmentBean>()
                val iList = ArrayList<File>()
                dataStringList.forEach {
                    if (it.startsWith("http://"))
                        iUrlList.add(AttachmentBean().apply { fileUrl = it})
                    else
                        iList.add(File(it))
                }
                itemView.context.startActivity<ImageViewPagerActivity>(
                        "imageList" to iList,
                        "imageIndex" to dataStringList.indexOf(it?.tag as? String),
                        "imgeUrlList" to iUrlList,
                        "editable" to true
                )
            }
        }
    }
}
