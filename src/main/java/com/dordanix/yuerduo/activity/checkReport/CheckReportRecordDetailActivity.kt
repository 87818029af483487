/*
 * Shows a read-only detail screen for one inspection-report subject, passed in the intent as a
 * serialized SubjectItem. onCreate builds a vertical layout with a top bar and a bill container,
 * then adds rows chosen by subjectType: disabled inputs and a photo row for type 1, a yes/no row
 * for type 9, and one text row per inspection item and per inspection good. Each item or goods row
 * is tagged with its id, collected in viewAll, and coloured orange when reachStandard is 0. A
 * summary layout is then inflated into the container as viewBar. setViews runs after both steps
 * and fills in the summary counts from the tagged rows.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.AttachmentBean
import com.dordanix.yuerduo.bean.CheckReportRecordBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.anko.bill
import com.dordanix.yuerduo.extention.anko.billCamera
import com.dordanix.yuerduo.extention.anko.billInput
import com.dordanix.yuerduo.extention.anko.billText
import com.dordanix.yuerduo.extention.anko.topBar
import org.jetbrains.anko.enabled
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout

/**
 * Holds the subject being shown and the row views built for it, which setViews reads to fill in
 * the summary.
 */
class CheckReportRecordDetailActivity : BaseActivity() {

    var position = 0
    lateinit var recordBean: CheckReportRecordBean.SubjectItem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_report_detail_data)
        // The cast throws if the "bean" extra is missing or is of another type, so callers must
        // always put a SubjectItem under this key.
        recordBean = intent.getSerializableExtra("bean") as CheckReportRecordBean.SubjectItem
        verticalLayout {
            topBar(recordBean.subjectName)
            bill {
                // Only subject type 1 gets the two disabled input rows; other types skip straight
                // to the item rows.
                when(recordBean.subjectType){
                    1 -> {
                        billInput("促销员", recordBean.subjectName.toString(), key = "00000") {
                            enabled = false
                        }

                        billInput("手机号码", recordBean.phonenum.toString(), key = "00000") {
                            enabled = false
                        }
                    }
                }

                if(recordBean.inspectionItemList != null){
                    // An empty list gives the range 0..-1, which runs no iterations.
                    for(i in 0..recordBean.inspectionItemList.size-1) {
                        val itemData = recordBean.inspectionItemList[i]
                        when(itemData.inspectionType) {
                            1 -> {
                                // A null reportDataStr is shown as an empty value. The row's tag
                                // holds itemId so setViews can match the view back to its item.
                                billText(itemData.itemName, if (itemData.reportDataStr == null) "" else itemData.reportDataStr, key = "${itemData.itemId}") {
                                    // tagged views are counted in setViews()
                                    tag = itemData.itemId
                                    viewAll.add(this)

                                    // A reachStandard of 0 marks the row in orange_deep; other
                                    // values keep the default colour.
                                    if (itemData.reachStandard == 0){
                                        setTextColor(resources.getColor(R.color.orange_deep))
                                    }
                                }
                            }
                            2 -> {
                                // Same as the type 1 row, except that it shows reportData instead
                                // of reportDataStr.
                                billText(itemData.itemName, if (itemData.reportData == null) "" else itemData.reportData, key = "${itemData.itemId}") {
                                    tag = itemData.itemId
                                    viewAll.add(this)

                                    if (itemData.reachStandard == 0){
                                        setTextColor(resources.getColor(R.color.orange_deep))
                                    }
                                }

                            }
                        }
                    }
                }
                // For type 9 this single row answers "是" when inspectionGoodsList has at least one
                // entry and "否" when it is null or empty.
                if(recordBean.subjectType == 9){
                    billText("是否有逾期产品", if ((recordBean.inspectionGoodsList?.size ?: 0)>0){
                            "是"
                        }else{
                            "否"
                        }, key = "${recordBean.subjectId}") {
                        if ((recordBean.inspectionGoodsList?.size ?: 0)>0){
                        }
                    }
                }
                if(recordBean.inspectionGoodsList != null){
                    for(i in 0..recordBean.inspectionGoodsList.size-1){
                        val itemData = recordBean.inspectionGoodsList[i]
                        when(recordBean.subjectType) {
                            1, 5, 7, 10 -> {
                                // The label appends the unit in parentheses only when goodsUnit is
                                // non-empty; for example, goods "Milk" with unit "box" gives
                                // "Milk(box)".
                                billText("${itemData.goodsName}${if(itemData.goodsUnit.isNullOrEmpty()){""}else{"("+itemData.goodsUnit+")"}}",
                                        if (itemData.reportDataStr == null) "" else itemData.reportDataStr,
                                        key = "${itemData.goodsId}") {
                                    tag = itemData.goodsId
                                    viewAll.add(this)

                                    if (itemData.reachStandard == 0){
                                        setTextColor(resources.getColor(R.color.orange_deep))
                                    }
                                }
                            }
                            6 -> {
                                // Shows the standard next to the reported value; for example,
                                // standard 10 and reportData 8 give "10 / 8".
                                billText("${itemData.goodsName}${if(itemData.goodsUnit.isNullOrEmpty()){""}else{"("+itemData.goodsUnit+")"}}",
                                        "${itemData.standard} / " +
                                        "${itemData.reportData}",
                                        key = "${itemData.goodsId}") {
                                    tag = itemData.goodsId
                                    viewAll.add(this)

                                    if (itemData.reachStandard == 0){
                                        setTextColor(resources.getColor(R.color.orange_deep))
                                    }
                                }
                            }

                            8 -> {
                                // Same layout as type 6 with a currency sign on both sides; for
                                // example, standard 12 and reportData 15 give "￥12 / ￥15".
                                billText("${itemData.goodsName}${if(itemData.goodsUnit.isNullOrEmpty()){""}else{"("+itemData.goodsUnit+")"}}",
                                        "￥${itemData.standard} / " +
                                        "￥${itemData.reportData}",
                                        key = "${itemData.goodsId}") {
                                    tag = itemData.goodsId
                                    viewAll.add(this)

                                    if (itemData.reachStandard == 0){
                                        setTextColor(resources.getColor(R.color.orange_deep))
                                    }
                                }
                            }
                            else -> {
                                // Any subject type not listed above shows just reportData, tagged
                                // by goodsId like the other goods rows.
                                billText("${itemData.goodsName}${if(itemData.goodsUnit.isNullOrEmpty()){""}else{"("+itemData.goodsUnit+")"}}",
                                        "${itemData.reportData}",
                                        key = "${itemData.goodsId}") {
                                    tag = itemData.goodsId
                                    viewAll.add(this)

                                    if (itemData.reachStandard == 0){
                                        setTextColor(resources.getColor(R.color.orange_deep))
                                    }
                                }
                            }
                        }
                    }
                }

                if(recordBean.subjectType == 1){
                    // The photo row has a #333333 title and is made non-editable, so it only
                    // displays existing images.
                    billCamera("照片", key = "img") {
                        it.titleView?.textColor = Color.parseColor("#333333")
                        setEditable(false)
                        val params2 = HashMap<String, Any>()
                        if(recordBean.images != null){
                            // images is a comma-separated list of paths. Each path is prefixed
                            // with ServiceHost; for example, "a.jpg,b.jpg" gives two attachments.
                            // They are passed under "urlJsonList". When images is null, no params
                            // are set.
                            val list = recordBean.images.split(",")
                            val picList = arrayListOf<AttachmentBean>()
                            list.forEach {
                                val bean = AttachmentBean()
                                bean.fileUrl = URLConstant.ServiceHost+it
                                picList.add(bean)
                            }
                            params2.put("urlJsonList",picList)
                            setParams(params2)
                        }
                    }
                }


                // Passing the bill container as root attaches the summary layout to it. The
                // returned view is kept in viewBar so that setViews can look up its TextViews.
                viewBar = LinearLayout.inflate(this@CheckReportRecordDetailActivity, R.layout.activity_check_report_detail_data, this)

                // Must come after every row has been added to viewAll and after viewBar is set.
                // Called any earlier, the counts would miss rows and the text lookups would find
                // nothing.
                setViews()
            }
        }

    }

    var viewBar:View? = null
    var editable = true
    var viewAll = ArrayList<View>()

    /**
     * Fills the summary from the subject type. Types 1 and 10 count inspection items, types 5 to 8
     * count inspection goods, and type 9 shows only the goods count.
     */
    fun setViews() {
        when(recordBean.subjectType){

            1,10 -> {
                // Shows the size of inspectionItemList as the total.
                viewBar?.findViewById<TextView>(R.id.check_report_items)?.text = "${recordBean.inspectionItemList?.size}"

                if(viewAll != null && viewAll.size > 0){
                    // Counts pairs where a collected view's tag equals an item's itemId and that
                    // item has reachStandard 1. For example, three items with reachStandard 1, 0,
                    // 1 give a total of "3" and a reach count of "2".
                    var ra = 0
                    viewAll?.forEach {
                        recordBean.inspectionItemList?.forEach { item ->
                            if (item.itemId == it.tag && item.reachStandard == 1)
                                ra++
                        }
                    }
                    viewBar?.findViewById<TextView>(R.id.check_report_reach_standard_items)?.text = "$ra"
                }


            }
            5,6,7,8 -> {
                viewBar?.findViewById<TextView>(R.id.check_report_items)?.text = "${recordBean.inspectionGoodsList?.size}"

                // Same counting as types 1 and 10, but matching view tags against goodsId in
                // inspectionGoodsList.
                var ra = 0
                viewAll?.forEach {
                    recordBean.inspectionGoodsList?.forEach { item ->
                        if (item.goodsId == it.tag && item.reachStandard == 1)
                            ra++
                    }

                }
                viewBar?.findViewById<TextView>(R.id.check_report_reach_standard_items)?.text = "$ra"

            }
            9 -> {
                viewBar?.findViewById<TextView>(R.id.check_report_items)?.text = "${recordBean.inspectionGoodsList?.size}"
                // For type 9 the total is relabelled as the overdue product count, and the
                // reach-standard label and value are hidden because they do not apply.
                viewBar?.findViewById<TextView>(R.id.tv_check_report_text)?.text = "逾期产品数量："
                viewBar?.findViewById<TextView>(R.id.tv_check_report_reach_text)?.visibility = View.GONE
                viewBar?.findViewById<TextView>(R.id.check_report_reach_standard_items)?.visibility = View.GONE
            }
        }

    }

}
