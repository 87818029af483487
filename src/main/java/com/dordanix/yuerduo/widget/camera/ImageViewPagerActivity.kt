package com.dordanix.yuerduo.widget.camera

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.img.ImgUtil
import com.dordanix.yuerduo.bean.AttachmentBean
import com.dordanix.yuerduo.extention.alert
import com.dordanix.yuerduo.widget.HackyViewPager
import com.nostra13.universalimageloader.core.ImageLoader
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import java.io.File

/**
 * Full-screen pager over uploaded images ("imgeUrlList") then local files ("imageList"), opened at "imageIndex".
 * If "editable", the shown image can be removed: a CameraDeleteEvent or CameraUrlDeleteEvent is posted.
 */
class ImageViewPagerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view_pager)
        val imageIndex = intent.getIntExtra("imageIndex", 0)
        val editable = intent.getBooleanExtra("editable", true)
        val imageList = intent.getSerializableExtra("imageList") as? ArrayList<*> ?: arrayListOf<File>()
        val imageUrlList = intent.getSerializableExtra("imgeUrlList") as? ArrayList<*> ?: arrayListOf<AttachmentBean>()
        // Pages in the adapters' order: urls first, then files.
        val images: List<Any> = imageUrlList.filterIsInstance<AttachmentBean>() + imageList.filterIsInstance<File>()
        val options = ImgUtil.getOption(R.drawable.loading)
        val viewPager = findViewById<HackyViewPager>(R.id.viewPager)
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = images.size

            override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(container.context)
                val image = images[position]
                val uri = if (image is AttachmentBean) image.fileUrl else "file://${(image as File).path}"
                ImageLoader.getInstance().displayImage(uri, imageView, options)
                container.addView(imageView, -1, -1)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        viewPager.currentItem = imageIndex
        findViewById<TextView>(R.id.topBar_title).text = "图片"
        val deleteButton = findViewById<TextView>(R.id.topBar_right_button)
        deleteButton.visibility = if (editable && images.isNotEmpty()) View.VISIBLE else View.GONE
        deleteButton.text = "删除"
        deleteButton.onClick {
            alert(this@ImageViewPagerActivity, "提示", "是否移除该图片", "取消", "确定") { position, _ ->
                if (1 == position) {
                    val image = images[viewPager.currentItem]
                    if (image is File) {
                        EventBus.getDefault().post(CameraDeleteEvent(image))
                    } else {
                        EventBus.getDefault().post(CameraUrlDeleteEvent(image as AttachmentBean))
                    }
                    toast("删除成功")
                    finish()
                }
            }
        }
    }
}
