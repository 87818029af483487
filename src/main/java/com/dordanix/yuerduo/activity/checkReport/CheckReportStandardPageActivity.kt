/*
 * Shows a check-report plan as a pager with two tab labels. It reads a serialized plan bean and a
 * boolean flag from the launching intent, then builds one pager fragment for each entry of
 * itemList1, passing the entry's index as an argument. The first two entries' names label the
 * tabs. The adapter reads fragments straight from fragmentList, so the list is filled before the
 * adapter is set. Tab clicks move the pager and recolour the tabs, and swipes recolour them
 * through onPageSelected.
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
import com.dordanix.yuerduo.bean.CheckReportPlanBean
import com.dordanix.yuerduo.extention.getResColor

import kotlinx.android.synthetic.main.activity_check_report_data.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.support.v4.onPageChangeListener

class CheckReportStandardPageActivity : BaseActivity() {
    lateinit var planBean: CheckReportPlanBean
    val fragmentList = ArrayList<CheckReportStandardPagerFragment>()
    var position = 0
    var isStandard:Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_report_data)

        // The cast throws if the extra is missing or of another type, so the caller must put a
        // CheckReportPlanBean under "bean".
        planBean = intent.getSerializableExtra("bean") as CheckReportPlanBean
        isStandard = intent.getBooleanExtra("isStandard",false)



        topBar_title.text = planBean.showName

        topBar_right_button.visibility = View.GONE

        // Both labels are cleared first, so with only one item the second tab stays blank.
        tab_report_sale.text = ""
        tab_report_inventory.text = ""

        bottomCheckBar.visibility = View.GONE

        // A null itemList1 creates no fragments and leaves the pager empty. With three items,
        // fragments get indexes 0, 1 and 2, but only the first two name a tab.
        planBean.itemList1?.let { itemList ->
            for (i in 0..itemList.size - 1) {
                // Runs only when itemList1 is non-null and non-empty; otherwise editable keeps its
                // default of true.
                editable = planBean.editable
                when (i) {
                    0 -> tab_report_sale.text = itemList[i].name
                    1 -> tab_report_inventory.text = itemList[i].name
                }
                // The fragment receives only its position under "index", not the item itself.
                val checkReportPagerFragment = CheckReportStandardPagerFragment().apply { arguments = Bundle().apply { putInt("index", i) } }
                fragmentList.add(checkReportPagerFragment)
            }
        }

        viewPager.adapter = MainPageViewPagerAdapter()
        viewPager.onPageChangeListener { }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Positions past 1 leave both tab colours unchanged.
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

        // The colours are set here directly because setting currentItem to the page already shown
        // does not fire onPageSelected. The position field is updated only by these clicks, not by
        // swipes.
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

    fun setSelectState(isTrue: Boolean, textView: TextView) {
        if (isTrue) {
            textView.textColor = getResColor(R.color.bottomBarTextSelected)
        } else {
            textView.textColor = getResColor(R.color.bottomBarTextNormal)
        }
    }

    /**
     * FragmentPagerAdapter reattaches fragments it has already created, so getItem is called only
     * for pages with no existing fragment.
     */
    private inner class MainPageViewPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }
    }

    var isDefaltView: View? = null
    var views = ArrayList<View>()
    var editable = true

}
