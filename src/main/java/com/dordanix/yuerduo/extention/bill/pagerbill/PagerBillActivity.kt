/*
 * Shows a list of bill definitions, received through the launching intent, as swipeable pages,
 * with one BillPagerFragment per definition, and returns the filled-in definitions as the activity
 * result. onCreate reads and checks the extras, builds the shared fragment list, then builds the
 * Anko layout. The adapter serves pages from that list. The top bar's title and next button follow
 * the selected page. The commit button gathers each page's BillLayoutX data, checks required
 * fields and finishes with RESULT_OK.
 */
package com.dordanix.yuerduo.extention.bill.pagerbill

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.extention.alert
import com.dordanix.yuerduo.extention.anko.BillDefineX
import com.dordanix.yuerduo.extention.anko.BillLayoutX
import com.dordanix.yuerduo.extention.anko.commit
import com.dordanix.yuerduo.extention.anko.topBar
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.support.v4.viewPager
import org.jetbrains.anko.toast
import org.jetbrains.anko.verticalLayout
import rx.Observable

class PagerBillActivity : BaseActivity() {
    var billList: List<BillDefineX>? = null
    var index = 0
    val fragmentList = ArrayList<BillPagerFragment>()
    /**
     * Overwritten for every bill, so after onCreate it holds the flag of the last definition only;
     * it decides the commit button's label and what a click does.
     */
    var editable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe cast gives null when the extra is missing or is not a List, and that case is
        // handled just below.
        billList = intent.getSerializableExtra("billList") as? List<BillDefineX>
        index = intent.getIntExtra("index", 0)
        // With no definitions there is nothing to page through, so the activity closes before any
        // layout is built.
        if (billList == null || billList!!.isEmpty()) {
            toast("单据定义异常")
            finish()
            return
        }
        for (bill in billList!!) {
            editable = bill.editable
            // The size is read before the add, so each fragment's "index" argument equals its own
            // position: the first bill gets 0, the second 1.
            fragmentList.add(BillPagerFragment().apply { arguments = Bundle().apply { putInt("index", fragmentList.size) } })
        }
        SimpleActivityUI("").setContentView(activity = this)
    }

    inner class ViewPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        /**
         * When the fragment manager already holds a fragment for this position, that one is
         * returned instead of getItem's; writing it back keeps fragmentList pointing at the
         * fragments whose views commit reads.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            if (fragment is BillPagerFragment) fragmentList[position] = fragment
            return fragment
        }

        override fun getCount(): Int {
            return fragmentList.size
        }
    }

    inner class SimpleActivityUI(var title: String) : AnkoComponent<PagerBillActivity> {
        override fun createView(ui: AnkoContext<PagerBillActivity>) = ui.verticalLayout {
            // Both are nullable locals because the top bar is built before the ViewPager exists;
            // pager is set only after the pager is created.
            var pagerChangeCB: ((Int) -> Unit)? = null
            var pager: ViewPager? = null
            topBar(title) {
                val nextText = findViewById<TextView>(R.id.topBar_right_button)
                val titleText = findViewById<TextView>(R.id.topBar_title)
                val pagerSize = fragmentList.size
                // With 3 pages, the next button shows on pages 0 and 1 and is hidden on page 2,
                // where the title comes from the third definition.
                pagerChangeCB = { pagerid ->
                    if (pagerSize > 0 && pagerid < pagerSize - 1) {
                        nextText.visibility = View.VISIBLE
                    } else {
                        nextText.visibility = View.GONE
                    }
                    titleText.text = billList?.get(pagerid)?.title ?: ""
                }
                // Sets the top bar to the first page's state before any page change is reported.
                pagerChangeCB?.invoke(0)
                nextText.text = "下一页"
                nextText.onClick {
                    pager?.apply {
                        currentItem += 1
                    }
                }
            }
            val pagerView = viewPager {
                id = 111
                adapter = ViewPagerAdapter()
                addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        // Reads the pager's currentItem rather than the position argument to
                        // refresh the title and next button.
                        pagerChangeCB?.invoke(currentItem)
                    }

                })
                // Keeps every page's fragment and view alive, so commit can read a view from each
                // fragment; a page whose view is gone would fail validation.
                offscreenPageLimit = Int.MAX_VALUE
                currentItem = index
            }.lparams {
                // A height of 1 with weight 1 lets the pager fill the vertical space left between
                // the top bar and the commit button.
                height = 1
                weight = 1f
                width = matchParent
            }
            pager = pagerView
            commit(title = "完成", id = "commit", completeCB = {
                if (!editable) {
                    text = "关闭"
                }
                onClick {
                    if (editable) {
                        // Emits true at once on the last page; on an earlier page it emits only
                        // when the first dialog choice (which == 0) is picked, and cancelling
                        // emits nothing, so no data is gathered.
                        Observable.create<Boolean> { subscriber ->
                            //当前不是最后一页 提示选择要不要继续
                            if ((pager?.currentItem ?: 0) < fragmentList.size - 1) {
                                alert(this@PagerBillActivity, "提示", "没有填写到最后一页，是否继续操作？" +
                                        "", "确定", "取消", { which, dialog ->
                                    if (which == 0) {
                                        subscriber.onNext(true)
                                    }
                                })
                            } else {
                                subscriber.onNext(true)
                            }
                        }.map {
                            // Any page without a tagged BillLayoutX, or whose data fails
                            // checkNecessaryFiled, throws; the error handler below only prints the
                            // stack trace, so the activity stays open.
                            fragmentList.map { fmt ->
                                val view = fmt.view?.findViewWithTag<BillLayoutX>("bill_simpleBill")
                                if (view is BillLayoutX) {
                                    val buildData = view.buildData()
                                    if (buildData?.checkNecessaryFiled(this@PagerBillActivity) ?: false) {
                                        buildData!!
                                    } else {
                                        throw  RuntimeException("单据数据校验失败")
                                    }
                                } else {
                                    throw  RuntimeException("单据数据校验失败")
                                }
                            }
                        }.subscribe({
                            // complete
                            val intent = Intent()
                            // The mapped list is copied into an ArrayList, which is Serializable,
                            // so it can go into the result extra.
                            intent.putExtra("billList", ArrayList<BillDefineX>(it))
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }, {
                            it?.printStackTrace()
                        })
                    } else {
                        // A read-only set just closes, without setting a result.
                        finish()
                    }
                }
            })
        }
    }
}
