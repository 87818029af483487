/*
 * Opens the fragment's pvYM picker for one ten-day row. The year and month Ref holders are passed
 * on so the select callback can write into them.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.view.View
import kotlin.jvm.internal.Ref

//旬上报的点击监听
class TenPickerClickListener(val fragment: SalesCollectFragment, val year: Ref.ObjectRef<String>, val month: Ref.ObjectRef<String>, val holder: SalesCollectFragment.TenLayoutViewHolder) : ((View?) -> Unit) {
    override fun invoke(v: View?) {
        fragment.pvYM.setOnTimeSelectListener(TenTimeSelectListener(this))
        fragment.pvYM.show()
    }
}
