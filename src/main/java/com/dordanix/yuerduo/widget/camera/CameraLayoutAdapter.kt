package com.dordanix.yuerduo.widget.camera

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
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
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.smartcamera.CameraInfo
import com.dorbeza.smartcamera.SmartCamera
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

import java.io.File
import java.io.FileOutputStream

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Items are ordered as uploaded images (urls) first, then local files, then the add tile when editable.
 * Photo twin of VideoLayoutAdapter; new photos are shrunk in the background (CompressFile) before upload.
 */
class CameraLayoutAdapter(
        var fileList: ArrayList<File>,
        var fileUrlList: ArrayList<AttachmentBean>,
        val cameraLayout: CameraLayout
) : RecyclerView.Adapter<CameraLayoutAdapter.ImageItemHolder>() {
    var editable = true
    var options: DisplayImageOptions = ImgUtil.getOption(R.drawable.loading)
    private val requestCode get() = cameraLayout.hashCode() and 0x0000ffff

    init {
        EventBus.getDefault().register(this)
        // Images picked from the gallery come back through the host BaseActivity.
        val owner = cameraLayout.context as? BaseActivity
        owner?.activityResultListeners?.add { requestCode, _, data ->
            val uri = data?.data
            if (requestCode == this.requestCode && uri != null) {
                val path = FileUtil.getPath(owner, uri)
                if (path.isEmpty()) {
                    owner.toast("无法读取该图片")
                } else if (fileList.any { it.path == path || (it as? CompressFile)?.sourcePath == path }) {
                    owner.toast("请勿重复添加该图片!")
                } else {
                    EventBus.getDefault().post(CameraEvent(requestCode).apply { filePath = path })
                }
            }
        }
    }

    @Subscribe
    fun onEvent(event: CameraEvent) {
        //这里只处理本控件请求码的事件
        val filePath = event.filePath
        if (event.requestCode == requestCode && filePath != null) {
            // The photo is compressed into the app's own folder, so a picked original stays untouched.
            val dir = File(cameraLayout.context.filesDir, "photo").apply { mkdirs() }
            val file = CompressFile(File(dir, "IMG_${System.currentTimeMillis()}.jpg").path).apply { sourcePath = filePath }
            val index = fileList.size + fileUrlList.size
            fileList.add(file)
            notifyItemInserted(index)
            compress(File(filePath), file)

            //一旦添加,就触发保存事件
            EventBus.getDefault().post(CameraSaveEvent(true))
        }
    }

    //处理删除的事件
    @Subscribe
    fun onEvent(event: CameraDeleteEvent) {
        val fileIndex = fileList.indexOf(event.image)
        if (fileIndex != -1 && fileList.remove(event.image)) {
            notifyItemRemoved(fileIndex + fileUrlList.size)
            EventBus.getDefault().post(CameraSaveEvent(true))
        }
    }

    //处理注销的事件
    @Subscribe
    fun onEvent(event: CameraUnregisterEvent) {
        if (cameraLayout.context.hashCode() == event.contextHashCode) {
            EventBus.getDefault().unregister(this)
        }
    }

    //处理URL删除的事件
    @Subscribe
    fun onEvent(event: CameraUrlDeleteEvent) {
        // Matched by url: the event's bean is a copy that went through the pager's intent.
        val imgIndex = fileUrlList.indexOfFirst { it.fileUrl == event.image.fileUrl }
        if (imgIndex != -1) {
            fileUrlList.removeAt(imgIndex)
            notifyItemRemoved(imgIndex)
            EventBus.getDefault().post(CameraSaveEvent(true))
        }
    }

    /** Writes [source] scaled to at most MAX_SIDE px on its longer side as JPEG into [target], off the main thread. */
    private fun compress(source: File, target: CompressFile) {
        Thread {
            try {
                val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(source.path, opts)
                var sample = 1
                while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) sample *= 2
                opts.inJustDecodeBounds = false
                opts.inSampleSize = sample
                val bitmap = BitmapFactory.decodeFile(source.path, opts)
                if (bitmap != null) {
                    FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
                } else {
                    source.copyTo(target, true)
                }
            } catch (e: Exception) {
                target.delete()
                Handler(Looper.getMainLooper()).post {
                    if (fileList.remove(target)) EventBus.getDefault().post(CameraSaveEvent(true))
                }
            }
            target.compressing = false
            Handler(Looper.getMainLooper()).post { notifyDataSetChanged() }
        }.start()
    }

    override fun onBindViewHolder(holder: ImageItemHolder, position: Int) {
        val imageView = holder.itemView.findViewById<ImageView>(R.id.imageView)
        val mask = holder.itemView.findViewById<TextView>(R.id.state_mask)
        mask.visibility = View.GONE
        if (isAddButton(position)) {
            imageView.tag = null
            imageView.setImageResource(R.drawable.add_photo)
            imageView.onClick { addPhoto(imageView.context as Activity) }
            return
        }
        if (position < fileUrlList.size) {
            ImageLoader.getInstance().displayImage(fileUrlList[position].fileUrl, imageView, options)
            imageView.tag = fileUrlList[position]
        } else {
            val file = fileList[position - fileUrlList.size]
            if (file is CompressFile && file.compressing) {
                imageView.setImageResource(R.drawable.loading)
                mask.visibility = View.VISIBLE
            } else if (file.exists()) {
                ImageLoader.getInstance().displayImage("file://${file.path}", imageView, options)
            } else {
                imageView.setImageResource(R.drawable.xtxx)
            }
            imageView.tag = file
        }
        imageView.onClick {
            val activity = imageView.context as Activity
            val tag = imageView.tag
            val index = if (tag is AttachmentBean) fileUrlList.indexOf(tag) else fileUrlList.size + fileList.indexOf(tag)
            if (fileList.any { it is CompressFile && it.compressing }) {
                activity.toast("图片正在压缩，请稍后")
                return@onClick
            }
            activity.startActivity<ImageViewPagerActivity>("imageList" to fileList, "imageIndex" to index, "imgeUrlList" to fileUrlList, "editable" to editable)
        }
    }

    private fun addPhoto(activity: Activity) {
        // maxNum may be a String ("3"), a number, or missing/blank for no limit.
        val maxNum = cameraLayout.params["maxNum"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0
        if (maxNum > 0 && fileList.size + fileUrlList.size + 1 > maxNum) {
            activity.toast("照片数量已达最大限制")
            return
        }
        AlertView("照片", null, "取消", null, arrayOf("拍照", "相册"), activity, AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(o: Any?, position: Int) {
                when (position) {
                    0 -> {
                        val permissions = arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
                            SmartCamera.startCamera(activity, requestCode, CameraInfo())
                        } else {
                            ActivityCompat.requestPermissions(activity, permissions, requestCode)
                        }
                    }
                    1 -> activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                            .addCategory(Intent.CATEGORY_OPENABLE), requestCode)
                }
            }
        }).show()
    }

    override fun getItemCount(): Int = fileUrlList.size + fileList.size + if (editable) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageItemHolder =
            ImageItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_camera_image_small, parent, false))

    fun isAddButton(position: Int): Boolean = editable && position == fileList.size + fileUrlList.size

    class ImageItemHolder(view: View) : RecyclerView.ViewHolder(view)

    class CompressFile(pathname: String) : File(pathname) {
        /** True until the background compression has rewritten the file. */
        @Volatile
        var compressing: Boolean = true

        /** Path of the picked original this copy was made from; transient, so Gson leaves it out of the form JSON. */
        @Transient
        var sourcePath: String? = null
    }

    companion object {
        private const val MAX_SIDE = 1280
    }
}
