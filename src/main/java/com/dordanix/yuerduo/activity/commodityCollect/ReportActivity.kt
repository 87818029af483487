/*
 * Edits the sales and stock report lists of one SalesBean on two ViewPager pages,
 * SalesCollectFragment and InventoryFragment, with two tab labels. The bean arrives in the
 * "salesBean" extra. The top-right button asks both fragments for their data through
 * FragmentCallBack and copies their lists into the bean. The inventory fragment's returned string
 * serves as a validation message. With no message and at least one non-empty list, the bean goes
 * back with RESULT_OK and the screen finishes, and otherwise a toast is shown.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.SalesBean
import com.dordanix.yuerduo.extention.getResColor
import kotlinx.android.synthetic.main.activity_report_data.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast
import org.jetbrains.anko.support.v4.onPageChangeListener

class ReportActivity : BaseActivity() {

    /**
     * Index 0 must be the sales page and index 1 the inventory page, because position and both tab
     * handlers assume that order.
     */
    var fragmentList = arrayListOf<Fragment>()
    lateinit var saleCollectFragment: SalesCollectFragment
    lateinit var inventoryFragment: InventoryFragment
    lateinit var saleBean: SalesBean
    /**
     * The tab click handlers and page selection set this. Each fragment gets true only when it matches the
     * fragment's page index.
     */
    var position = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_data)
        // The cast throws if the extra is missing or is not a SalesBean.
        saleBean = intent.getSerializableExtra("salesBean") as SalesBean
        topBar_title.text = saleBean.goodsName
        topBar_right_button.visibility = View.VISIBLE
        topBar_right_button.onClick {
            // Each fragment gets true only while its own page is current, and the sales fragment's
            // return value is ignored.
            saleCollectFragment.getDataToActivity(position==0,object :FragmentCallBack{
                override fun getData(salesBean: SalesBean) {
                   saleBean.salesReportList=salesBean.salesReportList
                }
            })
            // A null or empty string means the data passed, and any other text is shown to the
            // user.
            val isValidate = inventoryFragment.getDataToActivity(position==1,object :FragmentCallBack{
                override fun getData(salesBean: SalesBean) {
                    saleBean.stockReportList=salesBean.stockReportList
                }
            })
            // Two sales entries, no stock entries and a null message return the bean, while both
            // lists empty and an empty message give a fixed prompt.
            if (saleBean.salesReportList.size>0||saleBean.stockReportList.size>0) {
                if (isValidate.isNullOrEmpty()) {
                    val intent = Intent();
                    intent.putExtra("salesBean", saleBean)
                    // The mutated bean goes back under the same key the caller used, for example
                    // GoodsListAdapter's request 1001.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }else{
                    toast(isValidate)
                }
            }else{
                if (isValidate.isNullOrEmpty()) {
                    toast("请完善信息后再提交")
                }else{
                    toast(isValidate)
                }
            }
        }
        saleCollectFragment = SalesCollectFragment()
        inventoryFragment = InventoryFragment()
        fragmentList.add(saleCollectFragment)
        fragmentList.add(inventoryFragment)
        // The adapter reads fragmentList when it builds each page, so the list is filled first.
        viewPager.adapter = MainPageViewPagerAdapter()
        viewPager.onPageChangeListener {

        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Swipes end here, and so do tab clicks that change the page, which keeps position and
            // the tab colors in step.
            override fun onPageSelected(position: Int) {
                this@ReportActivity.position = position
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

        tab_report_sale.onClick {
            viewPager.currentItem = 0
            // Setting position directly keeps it right even when no page change fires, for example
            // when the tab that is already shown is clicked.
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


    private inner class MainPageViewPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        /**
         * Returns the instances created in onCreate, by index.
         */
        override fun getItem(position: Int) = fragmentList[position]

        override fun getCount() = fragmentList.size
    }
}
