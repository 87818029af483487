/*
 * Shows one inspection subject from the "bean" extra as two swipeable pages, each a
 * CheckReportRecordPlanPagerFragment that gets its page number as the "index" argument. Tab taps
 * and page changes both lead to setViews, which writes a total count and a count of entries whose
 * reachStandard is 1. Page 0 uses the item list and page 1 the goods list. Tab text colours switch
 * between the selected and normal bottom-bar colours to mark the current page.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.CheckReportRecordBean
import com.dordanix.yuerduo.extention.getResColor

import kotlinx.android.synthetic.main.activity_check_report_data.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.support.v4.onPageChangeListener
import org.jetbrains.anko.textColor

class CheckReportRecordPageActivity : BaseActivity() {

    /**
     * Assigned in onCreate before any listener can fire; reading it earlier throws the
     * uninitialized-property exception.
     */
    lateinit var subjectBean: CheckReportRecordBean.SubjectItem
    /**
     * Holds exactly two fragments after onCreate; the adapter serves it by position, so its order
     * is the page order.
     */
    val fragmentList = ArrayList<CheckReportRecordPlanPagerFragment>()

    var editable: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_report_data)
        // A hard cast, so a missing or differently typed extra throws here.
        subjectBean = intent.getSerializableExtra("bean") as CheckReportRecordBean.SubjectItem
        topBar_title.text = subjectBean.subjectName
        topBar_right_button.visibility = View.GONE

        tab_report_sale.text = subjectBean.inspectionItemListStr
        tab_report_inventory.text = subjectBean.inspectionGoodsListStr
        for (i in 1..2) {
            // The argument runs before add, so the first fragment gets index 0 and the second
            // index 1.
            fragmentList.add(CheckReportRecordPlanPagerFragment().apply { arguments = Bundle().apply { putInt("index", fragmentList.size) } })
        }
        viewPager.adapter = MainPageViewPagerAdapter()
        viewPager.onPageChangeListener {
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // During a drag, position is the page at the left edge, so the counts follow the
                // swipe before onPageSelected runs.
                setViews(position)
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        setViews(0)
                        setSelectState(true, tab_report_sale)
                        setSelectState(false, tab_report_inventory)
                    }
                    1 -> {
                        setViews(1)
                        setSelectState(true, tab_report_inventory)
                        setSelectState(false, tab_report_sale)
                    }
                }
            }
        })
        tab_report_sale.onClick {
            viewPager.currentItem = 0
            position = 0
            tab_report_sale.textColor = getResColor(R.color.bottomBarTextSelected)
            tab_report_inventory.textColor = getResColor(R.color.bottomBarTextNormal)
        }
        tab_report_inventory.onClick {
            viewPager.currentItem = 1
            position = 1
            tab_report_sale.textColor = getResColor(R.color.bottomBarTextNormal)
            tab_report_inventory.textColor = getResColor(R.color.bottomBarTextSelected)
        }
    }

    var position: Int = 0

    /**
     * Any index other than 0 or 1 changes nothing; for example a list whose reachStandard values
     * are 1, 0, 1 shows 3 and 2.
     */
    fun setViews(index: Int) {
        when (index) {
            0 -> {
                check_report_items?.let {
                    // A null list turns this text into the string null, while the loop below needs
                    // a non-null list.
                    it.text = (subjectBean.inspectionItemList?.size).toString()
                }
                var r: Int = 0
                subjectBean.inspectionItemList!!.forEach {
                    if (it.reachStandard == 1)
                        r++
                }
                check_report_reach_standard_items?.let {
                    it.text = r.toString()
                }
            }
            1 -> {
                check_report_items?.let {
                    it.text = (subjectBean.inspectionGoodsList?.size).toString()
                }
                var r: Int = 0
                subjectBean.inspectionGoodsList!!.forEach {
                    if (it.reachStandard == 1)
                        r++
                }
                check_report_reach_standard_items?.let {
                    it.text = r.toString()
                }
            }
        }
    }

    fun setSelectState(isTrue: Boolean, textView: TextView) {
        if (isTrue) {
            textView.textColor = getResColor(R.color.bottomBarTextSelected)
        } else {
            textView.textColor = getResColor(R.color.bottomBarTextNormal)
        }
    }

    //绑定数据源
    private inner class MainPageViewPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {

        /**
         * Returns the prebuilt fragment; the fragment manager calls this only when it holds no
         * fragment for that position.
         */
        override fun getItem(i: Int): Fragment {
            return fragmentList[i]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }
    }

}
