/*
 * Builds one read-only page of a check report record pager with Anko, filling it from the host
 * activity's subjectBean. Every list entry with inspectionType 1 becomes a billText row whose view
 * is tagged with its id and added to views; a row turns deep orange when reachStandard is 0. Under
 * the rows, a non-editable photo field shows comma-separated image paths, each prefixed with
 * URLConstant.ServiceHost. The host must be a CheckReportRecordPageActivity; under any other
 * activity the page is an empty vertical layout.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.AttachmentBean
import com.dordanix.yuerduo.bean.CheckReportRecordBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.anko.bill
import com.dordanix.yuerduo.extention.anko.billCamera
import com.dordanix.yuerduo.extention.anko.billText
import com.dordanix.yuerduo.extention.getResColor
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.verticalLayout

class CheckReportRecordPlanPagerFragment : Fragment() {

    var parentAct: CheckReportRecordPageActivity? = null

    /**
     * Gets one entry per billText row built in onCreateView, each tagged with its itemId or
     * goodsId.
     */
    var views = ArrayList<View>()


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this host there is no fragmentList or subjectBean to read, so the page stays
        // empty.
        val parentAct = activity as? CheckReportRecordPageActivity ?: return UI {
            verticalLayout {  }
        }.view
        // Position 0 shows inspection items with images. Position 1 shows goods with imagesGoods.
        // Any other position gets only an empty photo field.
        // The "index" argument set by the host survives recreation, unlike this instance's place
        // in fragmentList.
        val pos = arguments?.getInt("index") ?: parentAct.fragmentList.indexOf(this)
        // No known page role, so show an empty layout.
        if (pos < 0) {
            return UI {
                verticalLayout {  }
            }.view
        }
        // Copied from the host each time the view is built, so the rows reflect the host's current
        // subjectBean.
        recordBean = parentAct.subjectBean
        return UI {
            verticalLayout {
                bill {
                    // page 0 shows the inspection items, page 1 the inspected goods
                    when (pos) {
                        0 -> {
                            // The !! throws when inspectionItemList is null. The when has no else
                            // branch, so items of any type other than 1 get no row.
                            for (its in recordBean?.inspectionItemList!!) {
                                when (its.inspectionType) {
                                    1 ->
                                        billText(its.itemName, its.reportDataStr, key = "${its.itemId}") {
                                            setTag(its.itemId)
                                            views.add(this)
                                            if (its.reachStandard == 0) {
                                                setTextColor(getResColor(parentAct, R.color.orange_deep))
                                            }
                                        }
                                }
                            }
                        }
                        1 -> {
                            // The !! throws when inspectionGoodsList is null; as on page 0, only
                            // inspectionType 1 entries produce a row.
                            for (its in recordBean?.inspectionGoodsList!!) {
                                when (its.inspectionType) {
                                    1 ->
                                        billText("${its.goodsName}${if (its.goodsUnit.isNullOrEmpty()) "" else "(${its.goodsUnit})"}", its.reportDataStr, key = "${its.goodsId}") {
                                            setTag(its.goodsId)
                                            views.add(this)
                                            if (its.reachStandard == 0) {
                                                setTextColor(getResColor(parentAct, R.color.orange_deep))
                                            }
                                        }
                                }
                            }
                        }
                    }
                    // The field is shown with a limit of 3 photos and setEditable(false), so the
                    // page only displays pictures.
                    billCamera("id" to "img", "label" to "照片", "maxNum" to "3", "textColor" to "#333333") {
                        setEditable(false)
                        val paramsAfter = HashMap<String, Any>()
                        when (pos) {
                            0 -> {
                                if (recordBean?.images != null) {
                                    val pics = recordBean?.images!!
                                    // For example, images "a.jpg,b.jpg" gives two AttachmentBeans
                                    // with fileUrl ServiceHost+"a.jpg" and ServiceHost+"b.jpg".
                                    // When images is null, setParams is not called.
                                    val picList = pics.split(",").map { AttachmentBean().apply { fileUrl = URLConstant.ServiceHost + it } }
                                    paramsAfter.put("urlJsonList", picList)
                                    setParams(paramsAfter)
                                }
                            }
                            1 -> {
                                // This is the same conversion as page 0, but it reads imagesGoods
                                // instead of images.
                                if (recordBean?.imagesGoods != null) {
                                    val pics = recordBean?.imagesGoods!!
                                    val picList = pics.split(",").map { AttachmentBean().apply { fileUrl = URLConstant.ServiceHost + it } }
                                    paramsAfter.put("urlJsonList", picList)
                                    setParams(paramsAfter)
                                }
                            }
                        }
                    }
                }
            }
        }.view
    }

    /**
     * Null until onCreateView assigns it from the host.
     */
    var recordBean: CheckReportRecordBean.SubjectItem? = null

}
