/*
 * Once a row's month is set, shows a sheet of ten-day slots for it. The choices are limited by
 * index, and the pick goes to TenSlotItemClickListener.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.view.View
import com.dorbeza.lightdialog.alert.AlertView
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.toast

//旬上报点击弹框选择回调
class TenSlotClickListener(val fragment: SalesCollectFragment, val holder: SalesCollectFragment.TenLayoutViewHolder, val index: Ref.IntRef, val year: Ref.ObjectRef<String>, val month: Ref.ObjectRef<String>) : ((View?) -> Unit) {
    override fun invoke(v: View?) {
        if (holder.etTenDate?.text.isNullOrEmpty()) {
            fragment.context.toast("请先选择时间")
        } else {
            var mOptionsItems = arrayOf("上旬", "中旬", "下旬")
            // An index.element of 0 offers only the first slot and 1 offers the first two. A value
            // of 2, or any other value, leaves all three.
            when (index.element) {
                0 -> mOptionsItems = arrayOf("上旬")
                1 -> mOptionsItems = arrayOf("上旬", "中旬")
                2 -> mOptionsItems = arrayOf("上旬", "中旬", "下旬")
            }
            // The Ref holders are read at click time, so the title reflects the latest values
            // written into them.
            val tenSlotTitle = "${year.element}年${month.element}月"
            val alertView = AlertView("选择旬次", null, "取消", null, mOptionsItems, fragment.context, AlertView.Style.ActionSheet, TenSlotItemClickListener(this, tenSlotTitle))
            alertView.show()
        }
    }
}
