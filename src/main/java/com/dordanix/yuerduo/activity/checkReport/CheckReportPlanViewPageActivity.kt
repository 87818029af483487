/*
 * Shows a check-report plan, passed in the intent, as a pager of CheckReportPlanPagerFragment
 * pages with two tabs, and sends the entered values back as the activity result. onCreate reads
 * the plan and builds one fragment per entry of itemList1, giving each its index. It names up to
 * two tabs and wires the pager and the tabs so the selected tab is coloured. The adapter keeps
 * fragmentList pointing at the fragments the pager really shows. The top-right button reads each
 * fragment's bill and camera into reportBean and JSON snapshots, then sets RESULT_OK and finishes.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.CheckReportBean
import com.dordanix.yuerduo.bean.CheckReportPlanBean
import com.dordanix.yuerduo.extention.anko.BillItem
import com.dordanix.yuerduo.extention.getResColor
import java.io.File
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_check_report_data.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.support.v4.onPageChangeListener
import org.jetbrains.anko.textColor

class CheckReportPlanViewPageActivity : BaseActivity() {
    /**
     * Set from the "bean" extra in onCreate; being lateinit, nothing may read it earlier.
     */
    lateinit var planBean: CheckReportPlanBean
    /**
     * Only the tab clicks write this (0 or 1); swiping between pages leaves it unchanged.
     */
    var position = 0
    /**
     * Index order matches pager position and tab order; the adapter replaces entries with the
     * instances actually attached.
     */
    val fragmentList = ArrayList<CheckReportPlanPagerFragment>()
    /**
     * Reused across button presses; each press overwrites the plan ids and the lists for pages 0
     * and 1.
     */
    var reportBean = CheckReportBean()
    var pageDefaultView : View? = null
    /**
     * Copied from planBean.editable inside the build loop, so it stays true when itemList1 is null
     * or empty.
     */
    var editable: Boolean = true

    var viewsAll: ArrayList<View> = ArrayList()

    var isFirst: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_report_data)

        // The as cast throws if the extra is absent or of another type.
        planBean = intent.getSerializableExtra("bean") as CheckReportPlanBean
        topBar_title.text = planBean.showName

        topBar_right_button.visibility = View.VISIBLE
        topBar_right_button.text = "上报"
        topBar_right_button.onClick {

            reportBean.planId = planBean.id
            reportBean.planType = planBean.planType
            reportBean.targetId = planBean.targetId
            var json1: String? = null
            var json2: String? = null
            // For each page, bill values become ReportItems, while picture files are collected
            // separately into imgList.
            fragmentList?.forEach {
                var bill = it.bill
                var billData = bill?.formatData()?.toMutableList()
                it.bill?.isSmoothScrollingEnabled = false
                val items = ArrayList<CheckReportBean.ReportItem>()
                var imgList: ArrayList<File> = ArrayList()
                // return@forEach only skips the current element, like continue.
                billData?.forEach {
                    // type 3 items carry the picture files instead of a value
                    if (it.type == 3) {
                        // Example: formatData entries of types 1, 3, 1 give two ReportItems, and
                        // imgList takes the files of the type-3 entry; with several type-3 entries
                        // the last one wins.
                        imgList = it.data as ArrayList<File>
                        return@forEach
                    }
                    val item = CheckReportBean.ReportItem()
                    item.itemId = it.id.toInt()
                    item.itemData = it.data.toString()
                    items.add(item)
                }
                // Camera files replace any imgList from the bill data. They are also appended to
                // billData as a type-3 BillItem, so they appear in the JSON but not in items.
                if (it.camera != null && it.camera?.fileList != null) {
                    imgList = it.camera?.fileList as ArrayList<File>
                    val item = BillItem(
                        it.camera?.id.toString(),
                        ""
                    )
                    item.type = 3
                    item.data = imgList
                    billData?.add(item)
                }
                // Only pages 0 and 1 are stored; any further page is read but contributes nothing
                // to the result.
                if (fragmentList.indexOf(it) == 0) {
                    reportBean.itemList1 = items
                    reportBean.image1List = imgList
                    json1 = Gson().toJson(billData)

                } else if (fragmentList.indexOf(it) == 1) {
                    reportBean.itemList2 = items
                    reportBean.image2List = imgList
                    json2 = Gson().toJson(billData)

                }

            }



            if (isDataNull()) {
                val intent = Intent()
                // json1 and json2 stay null when there are fewer than two pages.
                intent.putExtra("billDefine", json1)
                intent.putExtra("billDefine2", json2)
                intent.putExtra("data", reportBean as Serializable)

                this.setResult(Activity.RESULT_OK, intent)
                this.finish()
            }
        }

        // The tabs are cleared first, so a tab without a matching item stays blank.
        tab_report_sale.text = ""
        tab_report_inventory.text = ""
        var items = planBean.itemList1

        items?.let {
            // With an empty list the range 0..-1 has no steps, so no fragments and an empty pager.
            for (i in 0..items.size - 1) {
                editable = planBean.editable
                when (i) {
                    0 -> tab_report_sale.text = items[i].name
                    1 -> tab_report_inventory.text = items[i].name
                }
                // The "index" argument tells each fragment which page it is.
                fragmentList.add(CheckReportPlanPagerFragment().apply { arguments = Bundle().apply { putInt("index", i) } })
            }
        }



        viewPager.adapter = MainPageViewPagerAdapter()

        viewPager.onPageChangeListener {}
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // The adapter's count is fragmentList.size, so the position reported here always
                // indexes an existing fragment; setViews runs on every scroll callback, not once
                // per page.
                fragmentList.get(position).setViews(position)

            }

            // Only positions 0 and 1 have tabs to recolour; other pages leave the colours
            // unchanged.
            override fun onPageSelected(position: Int) {

                when (position) {
                    0 -> {
                        setSelectState(true, tab_report_sale)
                        setSelectState(false, tab_report_inventory)
                    }
                    1 -> {
                        setSelectState(true, tab_report_inventory)
                        setSelectState(false, tab_report_sale)
                    }
                }

            }
        })

        // The click recolours directly, and onPageSelected recolours again when the page actually
        // changes.
        tab_report_sale.onClick {
            viewPager.setCurrentItem(0)
            this@CheckReportPlanViewPageActivity.position = 0
            tab_report_sale.textColor =
                getResColor(
                    this@CheckReportPlanViewPageActivity,
                    R.color.bottomBarTextSelected
                )
            tab_report_inventory.textColor =
                getResColor(
                    this@CheckReportPlanViewPageActivity,
                    R.color.bottomBarTextNormal
                )


        }

        tab_report_inventory.onClick {

            viewPager.setCurrentItem(1)
            this@CheckReportPlanViewPageActivity.position = 1
            tab_report_sale.textColor =
                getResColor(
                    this@CheckReportPlanViewPageActivity,
                    R.color.bottomBarTextNormal
                )
            tab_report_inventory.textColor =
                getResColor(
                    this@CheckReportPlanViewPageActivity,
                    R.color.bottomBarTextSelected
                )

        }


    }

    override fun onStart() {
        super.onStart()
       }

    override fun onResume() {
        super.onResume()


        Log.e("111---", "onResume")
    }

    override fun onPause() {
        super.onPause()
        Log.e("111---", "onPause")
    }

    override fun onStop() {
        super.onStop()
        Log.e("111---", "onStop")

    }

    override fun onRestart() {
        super.onRestart()
        Log.e("111---", "onRestart")
    }

    fun isDataNull(): Boolean {
        return true

    }


    /**
     * 设置已选和未选状态
     */
    fun setSelectState(isTrue: Boolean, textView: TextView) {
        if (isTrue) {
            textView.textColor =
                getResColor(this@CheckReportPlanViewPageActivity, R.color.bottomBarTextSelected)

        } else {
            textView.textColor =
                getResColor(this@CheckReportPlanViewPageActivity, R.color.bottomBarTextNormal)
        }

    }


    /**
     * getItem hands back the pre-built fragments from fragmentList. instantiateItem stores the
     * instance the pager shows back into fragmentList, so the report button reads from it.
     */
    private inner class MainPageViewPagerAdapter :
        FragmentPagerAdapter(supportFragmentManager) {

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        /**
         * super returns the fragment already attached under this position's tag when one exists,
         * for example after a restore, in which case getItem is not called.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            if (fragment is CheckReportPlanPagerFragment) fragmentList[position] = fragment
            return fragment
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()


        }
    }


}
