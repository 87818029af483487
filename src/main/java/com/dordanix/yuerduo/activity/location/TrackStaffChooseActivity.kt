package com.dordanix.yuerduo.activity.location

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.StaffTreeNodeBean
import com.dordanix.yuerduo.bean.UserBean
import com.dordanix.yuerduo.fragment.contacts.SortModel
import org.jetbrains.anko.startActivityForResult

/** Picks the staff member to query through the A–Z list; returns "staffList" whose last node is the choice. */
class TrackStaffChooseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) startActivityForResult<TrackUserSelectActivity>(PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val picked = data?.getSerializableExtra("data") as? SortModel
        if (requestCode == PICK && resultCode == Activity.RESULT_OK && picked != null) {
            val node = StaffTreeNodeBean(picked.staffName, UserBean(memberId = picked.staffId ?: 0))
            setResult(Activity.RESULT_OK, Intent().putExtra("staffList", arrayListOf(node)))
        }
        finish()
    }

    companion object {
        const val PICK = 1
    }
}
