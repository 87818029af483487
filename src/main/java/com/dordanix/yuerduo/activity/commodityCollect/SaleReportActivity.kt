/*
 * Shows one SalesCollectFragment page per SalesBean in a pager, opening at the bean whose goodsId
 * and goodsType match the bean passed in. Swipes and the previous and next buttons change
 * position, then call setBottomBtn to relabel the buttons and update the title. The back arrow, or
 * next on the last page, calls getData, which gathers the fragment beans that have sales report
 * entries and returns them with RESULT_OK.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.SalesBean

import kotlinx.android.synthetic.main.activity_report_data.*
import org.jetbrains.anko.toast

class SaleReportActivity : BaseActivity() {
    lateinit var beanList: ArrayList<SalesBean>
    var position = 0
    lateinit var saleBean: SalesBean
    var fragmentList = ArrayList<Fragment>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_data)
        saleBean = intent.getSerializableExtra("salesBean") as SalesBean
        beanList = intent.getSerializableExtra("dataList") as ArrayList<SalesBean>
        topBar_title.text = saleBean.goodsName
        bottomBar.visibility = View.GONE
        bottomBar2.visibility = View.VISIBLE
        topBar_back.setOnClickListener {
            //返回更新指定显示的数据
            getData(false)
        }
        // Each match overwrites position, so the last matching entry wins, and no match leaves
        // position at 0. indexOf returns the first equal element, so equal duplicates resolve to
        // the earlier index.
        beanList.forEach {
            if (it.goodsId == saleBean.goodsId && it.goodsType == saleBean.goodsType) {
                position = beanList.indexOf(it)
            }
        }
        // Fragments are added in list order, so a page index equals its beanList index, which the
        // adapter and setBottomBtn rely on.
        beanList.forEach {
            val fragment = SalesCollectFragment()
            val bundle = Bundle()
            bundle.putSerializable("saleBean", it)
            fragment.arguments = bundle
            this.fragmentList.add(fragment)
        }
        setBottomBtn()
        viewPager.adapter = MainPageViewPagerAdapter()
        viewPager.currentItem = position
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                Log.e("onPageScrollStateChang", state.toString())
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Log.e("onPageScrolled", position.toString())
            }

            // setBottomBtn also resets saleBean to this page's bean, which getData later puts in
            // the result.
            override fun onPageSelected(pageIndex: Int) {
                Log.e("onPageSelected", position.toString())
                position = pageIndex
                setBottomBtn()
            }
        })
        btn_pre.setOnClickListener {
            position = viewPager.currentItem
            if (position >= 1) {
                position--
                setBottomBtn()
                viewPager.currentItem = position
            }
        }
        btn_next.setOnClickListener {
            position = viewPager.currentItem
            // With three beans, next on index 2 does not move the pager and tries to submit
            // instead.
            if (position < beanList.size - 1) {
                position++
                setBottomBtn()
                viewPager.currentItem = position
            } else {
                getData(true)
            }
        }
    }

    /**
     * list is read right after the loop, so only beans handed to the callback before
     * getDataToActivity returns are counted.
     */
    private fun getData(isShowMsg: Boolean) {
        val list = ArrayList<SalesBean>()
        fragmentList.forEach {
            if (it is SalesCollectFragment) {
                if (it.salesBean != null && !it.salesBean?.goodsId.isNullOrEmpty()) {
                    it.getDataToActivity(false, object : FragmentCallBack {
                        override fun getData(salesBean: SalesBean) {
                            if (salesBean.salesReportList != null && salesBean.salesReportList!!.size > 0)
                                list.add(salesBean)
                        }

                    })
                }
            }
        }
        // From the back arrow (isShowMsg false), an empty list closes the screen without setting a
        // result. From next on the last page, the user stays and sees a toast.
        if (list.size > 0) {
            val intent = Intent()
            intent.putExtra("salesBean", saleBean)
            intent.putExtra("salesBeanList", list)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else if (isShowMsg) {
            toast("请完善信息后再提交")
        } else finish()
    }

    /**
     * The branches are checked in order, so with a single bean, position 0 takes the first branch
     * and shows the finish label with no previous button.
     */
    private fun setBottomBtn() {
        val endPosition = beanList.size - 1
        when {
            position == 0 -> {
                btn_pre.visibility = View.GONE
                btn_next.text = if (endPosition == 0) "完成" else "下一步"
            }
            position == endPosition -> {
                btn_pre.visibility = View.VISIBLE
                btn_next.text = "完成"
            }
            else -> {
                btn_pre.visibility = View.VISIBLE
                btn_next.text = "下一步"
            }
        }
        saleBean = beanList[position]
        topBar_title.text = saleBean.goodsName
    }

    /**
     * getItem hands out the instances built in onCreate rather than creating new ones.
     */
    private inner class MainPageViewPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(pos: Int): Fragment {
            return fragmentList[pos]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }
    }
}
