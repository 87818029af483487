/*
 * Shows video thumbnails in a RecyclerView: remote attachments first, then local files, then an
 * optional add tile. Tapping the add tile opens an action sheet that either records with
 * SmartCamera or opens the system picker. Both use the request code videoLayout.hashCode() and
 * 0xffff. A picked video comes back through BaseActivity's result listeners, is reposted as a
 * CameraEvent on EventBus, and is appended in onEvent(CameraEvent). Delete events shrink the
 * lists, and every add or delete posts CameraSaveEvent(true). The adapter registers with EventBus
 * when built and unregisters only on a CameraUnregisterEvent for its own context.
 */
package com.dordanix.yuerduo.widget.video

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.img.ImgUtil
import com.dordanix.yuerduo.bean.AttachmentBean
import com.dordanix.yuerduo.util.FileUtil
import com.dordanix.yuerduo.widget.camera.CameraDeleteEvent
import com.dordanix.yuerduo.widget.camera.CameraEvent
import com.dordanix.yuerduo.widget.camera.CameraSaveEvent
import com.dordanix.yuerduo.widget.camera.CameraUnregisterEvent
import com.dordanix.yuerduo.widget.camera.CameraUrlDeleteEvent
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.smartcamera.CameraInfo
import com.dorbeza.smartcamera.SmartCamera
import com.nostra13.universalimageloader.core.DisplayImageOptions

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Positions 0 until fileUrlList.size are attachments, the next fileList.size are local files, and
 * the last is the add tile when editable; with 2 urls, 3 files and editable true, positions 0-1
 * are urls, 2-4 are files and 5 is the add tile.
 */
class VideoLayoutAdapter(
        var fileList: ArrayList<File>,
        var fileUrlList: ArrayList<AttachmentBean>,
        val videoLayout: VideoLayout
) : RecyclerView.Adapter<VideoLayoutAdapter.ImageItemHolder>() {
    /**
     * getItemCount and isAddButton read this on every call, so switching it changes the item count
     * and whether an add tile exists.
     */
    var editable = true
    lateinit var options: DisplayImageOptions

    /**
     * Registration happens here in construction and lasts until a matching CameraUnregisterEvent
     * arrives.
     */
    init {
        EventBus.getDefault().register(this)
        options = ImgUtil.getOption(R.drawable.loading)

        // The layout's context must be an Activity or this cast throws; the result listener is
        // installed only for a BaseActivity.
        val owner = videoLayout.context as Activity
        if (owner is BaseActivity) {
            // Every activity result reaches this listener, so it keeps only the masked request
            // code; the mask keeps the low 16 bits, so a hash of 0x12345678 gives 0x5678.
            owner.activityResultListeners.add { requestCode, resultCode, data ->
                if (requestCode == videoLayout.hashCode() and 0x0000ffff) {
                    if (data != null) {
                        val uri = data.data
                        if (uri != null) {
                            val path = FileUtil.getPath(owner, uri)
                            // endsWith is case-sensitive here, so only a lowercase .mp4 extension
                            // is accepted.
                            if (path.endsWith(".mp4")) {
                                //检测系统浏览器选择的视频已经被选择过了
                                fileList.forEach { file ->
                                    if (file.path == path) {
                                        videoLayout.context.toast("请勿重复添加该视频!")
                                        // return@add leaves only this lambda, so a duplicate path
                                        // posts no event.
                                        return@add
                                    }
                                }

                                // The picked path is posted as a CameraEvent, so it reaches
                                // fileList through the same onEvent(CameraEvent) handler as the
                                // camera path.
                                val cameraEvent = CameraEvent(requestCode)
                                cameraEvent.filePath = path
                                cameraEvent.filePath?.let {
                                    EventBus.getDefault().post(cameraEvent)
                                }
                            } else {
                                videoLayout.context.toast("视频格式不正确,请重新选择")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every registered adapter receives each CameraEvent, so the request-code check keeps other
     * layouts from adding this file; the insert index is the old add-tile slot, so with 1 url and
     * 2 files the new file lands at position 3 and the add tile moves to 4.
     */
    @Subscribe
    fun onEvent(event: CameraEvent) {
        //这里只处理本控件请求码的事件
        if (event.requestCode == videoLayout.hashCode() and 0x0000ffff) {
            val filePath = event.filePath
            val file = File(filePath)
            val index = fileList.size + fileUrlList.size
            fileList.add(file)
            notifyItemInserted(index)

            //一旦添加,就触发保存事件
            EventBus.getDefault().post(CameraSaveEvent(true))
        }

    }

    //处理删除的事件
    @Subscribe
    fun onEvent(event: CameraDeleteEvent) {
        // Local files sit after the urls, so a file at fileList index 1 with 2 urls is adapter
        // position 3.
        val imgIndex = fileList.indexOf(event.image) + fileUrlList.size
        //如果存在,则移除,否则啥事不干
        if (imgIndex != -1 && fileList.remove(event.image)) {
            // notifyItemRemoved runs only when the file was really in the list, but the save event
            // below is posted either way.
            notifyItemRemoved(imgIndex)
        }

        //一旦删除,就触发保存事件
        EventBus.getDefault().post(CameraSaveEvent(true))
    }

    //处理注销的事件
    @Subscribe
    fun onEvent(event: CameraUnregisterEvent) {
        // Only the adapter whose layout context has the matching hash leaves the bus; adapters on
        // other screens stay subscribed.
        if (videoLayout.context.hashCode() == event.contextHashCode) {
            EventBus.getDefault().unregister(this)
        }
    }

    //处理URL删除的事件
    @Subscribe
    fun onEvent(event: CameraUrlDeleteEvent) {
        // Urls come first, so the list index is already the adapter position.
        val imgIndex = fileUrlList.indexOf(event.image)
        //如果存在,则移除,否则啥事不干
        if (imgIndex != -1 && fileUrlList.remove(event.image)) {
            notifyItemRemoved(imgIndex)
        }

        //一旦删除,就触发保存事件
        EventBus.getDefault().post(CameraSaveEvent(true))
    }

    override fun onBindViewHolder(holder: ImageItemHolder?, position: Int) {
        val imageView = holder?.itemView?.findViewById<ImageView>(R.id.imageView)
        if (isAddButton(position)) {
            imageView?.setImageResource(R.drawable.add_video)
            imageView?.onClick {
                // maxNum may be stored as a String or a Double; "5" and 5.0 both give 5, while a
                // missing or unparsable value leaves 0, which means no limit.
                var maxNum = 0
                try {
                    var maxNumStr = videoLayout.params["maxNum"] as? String
                    maxNum = maxNumStr?.let {
                        maxNumStr.toInt()
                    } ?: 0
                    if (maxNum <= 0) {
                        val maxNumDouble = videoLayout.params["maxNum"] as? Double
                        maxNum = maxNumDouble?.let {
                            maxNumDouble.toInt()
                        } ?: 0
                    }
                } catch (e: Exception) {
                }
                // The +1 counts the video about to be added; with maxNum 3 and 2 videos already
                // shown, one more is allowed.
                if (maxNum <= 0 || videoLayout.fileList.size + fileUrlList.size + 1 <= maxNum) {
                    val activity = imageView.context as? BaseActivity
                    val valueList = arrayListOf("视频", "本地视频")
                    var ss = valueList.toTypedArray()

                    // Sheet item 0 records a video and item 1 opens the local picker; other
                    // positions do nothing.
                    val alertView = AlertView("视频", null, "取消", null, ss, activity, AlertView.Style.ActionSheet, object : OnItemClickListener {
                        override fun onItemClick(o: Any?, position: Int) {
                            Log.i("xxx", "${o}, ${position}")
                            when (position) {
                            //拍视频
                                0 -> {
                                    //判断是否拥有权限
                                    if (ContextCompat.checkSelfPermission(imageView!!.context, android.Manifest.permission.CAMERA)
                                            == PackageManager.PERMISSION_GRANTED
                                            && ContextCompat.checkSelfPermission(imageView.context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED
                                            && ContextCompat.checkSelfPermission(imageView.context as Activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) {

                                        //拥有该权限
                                        val cameraInfo = CameraInfo()
                                        cameraInfo.type = CameraInfo.CameraType.Video
                                        // This request code is the one the init listener and
                                        // onEvent(CameraEvent) filter on.
                                        SmartCamera.startCamera(activity, videoLayout.hashCode() and 0x0000ffff, cameraInfo)
                                    } else {

                                        //没有该权限
                                        ActivityCompat.requestPermissions(imageView.context as Activity, arrayOf(
                                                android.Manifest.permission.CAMERA,
                                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        ), this@VideoLayoutAdapter.hashCode() and 0x0000ffff)
                                    }
                                }
                            //选本地视频
                                1 -> {
                                    // The chosen video comes back through the result listener
                                    // installed in init.
                                    getVideoAttachmentIntent(imageView!!.context as Activity, videoLayout.hashCode() and 0x0000ffff)
                                }
                                else -> {
                                }
                            }
                        }

                    })

                    alertView.show()
                } else {
                    imageView.context.toast("视频数量已达最大限制")
                }
            }
        } else {
            // For an attachment, the thumbnail is built from the url with
            // FileUtil.createVideoThumbnail, passing 3 as timeInSecond; the bean is stored as the
            // tag so the click handler can find its index.
            if (position < fileUrlList.size) {
                var url: String? = fileUrlList[position].fileUrl
                if (!url.isNullOrEmpty()) {
                    var timeInSecond: Int = 3;
                    imageView?.setImageBitmap(FileUtil.createVideoThumbnail(url, timeInSecond))
                }
                imageView?.tag = fileUrlList[position]
            } else {
                // A file's index in fileList is the position minus the url count, so position 4
                // with 2 urls reads fileList[2].
                val file = fileList[position - fileUrlList.size]
                if (file.exists()) {
                    // The retriever is released in finally even when setDataSource throws; the
                    // exception still propagates out of the bind.
                    var mediaretriever = MediaMetadataRetriever()
                    try {
                        mediaretriever.setDataSource(file.path);
                        imageView?.setImageBitmap(mediaretriever.frameAtTime)
                    } finally {
                        mediaretriever.release()
                    }
                    // Holders are reused, so the mask is set both ways: shown while a CompressFile
                    // is compressing, hidden for every other existing file.
                    if (file is CompressFile && file.compressing) {
                        holder?.itemView?.findViewById<TextView>(R.id.state_mask)?.visibility = View.VISIBLE
                    } else {
                        holder?.itemView?.findViewById<TextView>(R.id.state_mask)?.visibility = View.GONE
                    }
                } else {
                    imageView?.setImageResource(R.drawable.xtxx)
                }
                imageView?.tag = file
            }
            // The tag set above decides which list the tapped item came from and its combined
            // index for the pager.
            imageView?.onClick {
                val activity = imageView.context as? Activity
                val index: Int
                if (it?.tag is AttachmentBean) {
                    index = fileUrlList.indexOf(it?.tag as AttachmentBean)
                } else {
                    index = fileUrlList.size + fileList.indexOf(it?.tag as File)
                    // Opening is blocked while any local file, not just the tapped one, is still
                    // compressing; the list is non-empty because a file tile was tapped.
                    val compressing = fileList.map {
                        it is CompressFile && it.compressing
                    }.reduce { acc, b ->
                        acc || b
                    }
                    if (compressing) {
                        activity?.toast("视频正在压缩，请稍后")
                        return@onClick
                    }
                }
                // The pager receives both lists, the combined index and the editable flag.
                activity?.startActivity<VideoPagerActivity>("imageList" to fileList, "imageIndex" to index, "imgeUrlList" to fileUrlList, "editable" to editable)
            }
        }
    }



    fun getVideoAttachmentIntent(act: Activity?, requestcode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "video/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        act?.startActivityForResult(intent, requestcode)
    }

    override fun getItemCount(): Int {
        // Example: 2 urls, 3 files and editable true give 6.
        return fileUrlList.size + fileList.size + if (editable) 1 else 0
    }

    /**
     * Every item, including the add tile, uses the same small image layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ImageItemHolder? {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.layout_camera_image_small, parent, false)
        return ImageItemHolder(view)
    }

    /**
     * The add tile exists only when editable and always sits right after the last file.
     */
    fun isAddButton(position: Int): Boolean {
        return editable && position == fileList.size + fileUrlList.size
    }

    inner class ImageItemHolder(view: View) : RecyclerView.ViewHolder(view)
    /**
     * A File that carries a compressing flag; the flag starts true, so a new CompressFile shows
     * the mask and blocks the pager until it is set to false.
     */
    class CompressFile : File {
        constructor(pathname: String?) : super(pathname)

        var compressing: Boolean = true
    }
}
