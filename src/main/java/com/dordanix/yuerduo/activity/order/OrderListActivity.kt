package com.dordanix.yuerduo.activity.order

/** Request code the list adapters start detail screens with; the lists refresh when it comes back RESULT_OK. */
object OrderListActivity {
    const val TYPE_ADD = 10001
}
