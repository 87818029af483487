/*
 * Plays one video, picked by index from a combined list that puts remote attachment URLs first and
 * then local files, in a single full-screen video view. Both lists and the start index arrive as
 * intent extras. The view's tag holds the chosen item, so the delete dialog can post a file or URL
 * delete event on EventBus and then close. The pager and thumbnail adapters index the same
 * combined list, with URLs first.
 */
package com.dordanix.yuerduo.widget.video

import android.graphics.PixelFormat
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.img.ImgUtil
import com.dordanix.yuerduo.bean.AttachmentBean
import com.dordanix.yuerduo.extention.alert
import com.dordanix.yuerduo.widget.HackyViewPager
import com.dordanix.yuerduo.widget.camera.CameraDeleteEvent
import com.dordanix.yuerduo.widget.camera.CameraUrlDeleteEvent
import com.nostra13.universalimageloader.core.DisplayImageOptions
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onCompletion
import org.jetbrains.anko.toast
import java.io.File

class VideoPagerActivity : BaseActivity() {

    lateinit var options: DisplayImageOptions
    lateinit var imageList: MutableList<File>
    lateinit var imageUrlList: MutableList<AttachmentBean>
    lateinit var mediaController: MediaController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Index into the combined list: positions below imageUrlList.size are URL attachments, and
        // the rest are local files.
        val imageIndex = intent.getIntExtra("imageIndex", 0)
        val editable = intent.getBooleanExtra("editable", true)
        setContentView(R.layout.activity_video_view_pager)
        window.setFormat(PixelFormat.TRANSLUCENT)
        // A missing or wrongly typed extra falls back to an empty list, so both lists are always
        // initialised before the loops run.
        imageList = (intent.getSerializableExtra("imageList") as? ArrayList<File> ?: emptyList<File>()).toMutableList()
        // The extra is read under this exact key, so callers must put it under the same spelling.
        imageUrlList = (intent.getSerializableExtra("imgeUrlList") as? ArrayList<AttachmentBean> ?: emptyList<AttachmentBean>()).toMutableList()
        options = ImgUtil.getOption(R.drawable.loading)
        // Each item adds the layout's single videoView, so this list gets one entry per video in
        // combined order and can be indexed by imageIndex.
        val imageViewList = arrayListOf<FullScreenVideoView>()
        findViewById<TextView>(R.id.topBar_title).text = "视频"
        mediaController = MediaController(this)
        for (imageUrl in imageUrlList) {
            imageViewList.add(findViewById(R.id.videoView))
            // indexOf returns the first match, so if an item appears twice, only its first
            // occurrence can equal imageIndex.
            if (imageUrlList.indexOf(imageUrl) != imageIndex) continue
            findViewById<FullScreenVideoView>(R.id.videoView).tag = imageUrl
            findViewById<FullScreenVideoView>(R.id.videoView).setMediaController(mediaController)
            findViewById<FullScreenVideoView>(R.id.videoView).onCompletion {
            }
            // Remote attachments are played straight from their fileUrl.
            findViewById<FullScreenVideoView>(R.id.videoView).setVideoPath(imageUrl.fileUrl)
            if (imageUrlList.indexOf(imageUrl) == imageIndex) {
                findViewById<FullScreenVideoView>(R.id.videoView).start()
            }
        }
        for (imageFile in imageList) {
            imageViewList.add(findViewById(R.id.videoView))
            // Local files are offset by the URL count: with 2 URLs and 3 files, imageIndex 3 picks
            // imageList[1].
            if (imageList.indexOf(imageFile) + imageUrlList.size != imageIndex) continue
            findViewById<FullScreenVideoView>(R.id.videoView).tag = imageFile
            findViewById<FullScreenVideoView>(R.id.videoView).setMediaController(mediaController)
            findViewById<FullScreenVideoView>(R.id.videoView).onCompletion {
            }
            // The file path gets a file scheme prefix before it is passed to setVideoPath.
            findViewById<FullScreenVideoView>(R.id.videoView).setVideoPath("file://${imageFile.path}")
            findViewById<FullScreenVideoView>(R.id.videoView).setOnPreparedListener {
            }
            // Returning true marks the error as handled, so playback is stopped here and the
            // player's default error handling does not run.
            findViewById<FullScreenVideoView>(R.id.videoView).setOnErrorListener { mediaPlayer, i, i2 ->
                findViewById<FullScreenVideoView>(R.id.videoView).stopPlayback()
                true
            }
            if(imageList.indexOf(imageFile) + imageUrlList.size == imageIndex) {
                findViewById<FullScreenVideoView>(R.id.videoView).start()
            }
        }
        // The delete button is shown unless the caller passes editable as false, because the extra
        // defaults to true.
        if (editable) {
            findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.topBar_right_button).visibility = View.GONE
        }
        findViewById<TextView>(R.id.topBar_right_button).text = "删除"
        findViewById<TextView>(R.id.topBar_right_button).onClick {
            alert(this@VideoPagerActivity, "提示", "是否移除该视频", "取消", "确定") { position, _ ->
                if (1 == position) {
                    // The tag was set on the selected item in the loops, so its type decides
                    // whether a file event or a URL event is posted.
                    val imgFile = imageViewList[imageIndex].tag
                    if (imgFile is File) {
                        EventBus.getDefault().post(CameraDeleteEvent(imgFile))
                    } else {
                        EventBus.getDefault().post(CameraUrlDeleteEvent(imgFile as AttachmentBean))
                    }
                    toast("删除成功")
                    finish()
                }
            }

        }
    }


    /**
     * Wraps the given view list as pages, one page per list entry, and adds each page to the
     * container when it is created.
     */
    private fun pagerAdapter(imageViewList: ArrayList<FullScreenVideoView>): PagerAdapter {
        return object : PagerAdapter() {
            var mChildCount = 0

            /**
             * mChildCount stores the count as it was at each data-change notification.
             */
            override fun notifyDataSetChanged() {
                mChildCount = count
                super.notifyDataSetChanged()
            }

            /**
             * 下面一大串全是PagerAdapter的基本方法，没什么需要说明的
             */
            override fun getCount(): Int {
                return imageViewList.size
            }

            override fun isViewFromObject(view: View?, obj: Any?): Boolean {
                return view == obj
            }

            override fun instantiateItem(container: ViewGroup?, position: Int): Any? {
                val imageView = imageViewList[position]
                // The two -1 values are MATCH_PARENT for width and height, so each page fills the
                // pager.
                container?.addView(imageView, -1, -1)
                return imageView
            }

            override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {
                // The bounds check stops removeView from reading past the end when a position is
                // no longer in the list.
                if (position < imageViewList.size) {
                    container?.removeView(imageViewList[position])
                }
            }

            override fun getItemPosition(obj: Any?): Int {
                return super.getItemPosition(obj)
            }
        }
    }

    /**
     * Thumbnail adapter over the same combined order: URL attachments first, then local files.
     */
    inner class SmallImageAdapter : RecyclerView.Adapter<SmallImageAdapter.MyViewHolder>() {

        override fun onBindViewHolder(holder: MyViewHolder?, position: Int) {
            // With 2 URLs, position 3 binds imageList[1].
            if (position < imageUrlList.size) {
                holder?.bindUrlData(imageUrlList.get(position))
            } else {
                holder?.bindData(imageList.get(position - imageUrlList.size))
            }
        }

        override fun getItemCount(): Int {
            return imageList.size + imageUrlList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.layout_video_small_item, parent, false)
            return MyViewHolder(view)
        }

        inner class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {


            fun bindUrlData(imageUrl: AttachmentBean) {
                itemView.findViewById<FullScreenVideoView>(R.id.iv_photo).setVideoPath(imageUrl.fileUrl)
                itemView.onClick {
                    // Tapping a URL thumbnail moves the pager to that attachment's combined index.
                    findViewById<HackyViewPager>(R.id.viewPager).setCurrentItem(imageUrlList.indexOf(imageUrl))
                }
            }

            fun bindData(imageFile: File) {
                itemView.findViewById<FullScreenVideoView>(R.id.iv_photo).setVideoPath("file://${imageFile.path}")
                itemView.onClick {
                    // Tapping a file thumbnail moves the pager to the file's index plus the URL
                    // count, which matches the combined order.
                    findViewById<HackyViewPager>(R.id.viewPager).setCurrentItem(imageList.indexOf(imageFile) + imageUrlList.size)
                }
            }
        }
    }
}
