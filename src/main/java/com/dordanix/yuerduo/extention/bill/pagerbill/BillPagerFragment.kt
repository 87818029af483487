package com.dordanix.yuerduo.extention.bill.pagerbill

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dordanix.yuerduo.extention.anko.xBill
import org.jetbrains.anko.support.v4.UI

/** One page of PagerBillActivity: the form of the bill at this fragment's place in the activity's list. */
class BillPagerFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val host = activity as PagerBillActivity
        val bill = host.billList?.getOrNull(arguments?.getInt("index") ?: host.fragmentList.indexOf(this)) ?: return null
        return UI { xBill(bill, billName = "simpleBill") }.view
    }
}
