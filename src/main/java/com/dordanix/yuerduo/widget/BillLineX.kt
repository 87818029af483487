package com.dordanix.yuerduo.widget

import android.annotation.SuppressLint
import android.content.Context
import org.jetbrains.anko._LinearLayout

/**
 * 信息行控件
 */
@SuppressLint("ViewConstructor")
class BillLineX(context: Context, val dataType: Int,val define: HashMap<String, Any>): _LinearLayout(context) {


}
