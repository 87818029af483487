package com.dordanix.yuerduo.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.dealerOrder.StaffChooseActivity;
import com.dordanix.yuerduo.activity.dealerOrder.StaffMultChooseTreeActivity;
import com.dordanix.yuerduo.bean.ItineraryStaffBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DealerStaffTest extends DealerTestBase {
    @Test
    public void pickOneDeliveryPersonWithSearch() throws Exception {
        StaffChooseActivity choose = open(StaffChooseActivity.class, new Intent().putExtra("selectType", "2"));
        assertEquals(3, choose.getAdapterLocal().getItemCount());
        ((EditText) choose.findViewById(R.id.et_search)).setText("周");
        assertEquals(1, choose.getAdapterLocal().getItemCount());
        tapRow(choose.getRecyclerView(), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        ItineraryStaffBean picked = (ItineraryStaffBean) shadowOf(choose).getResultIntent().getSerializableExtra("customer");
        assertEquals("15", picked.staffId);
        assertEquals("13900000015", picked.phonenum);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickSeveralFromTheTreeAndByPinyin() throws Exception {
        StaffMultChooseTreeActivity tree = open(StaffMultChooseTreeActivity.class, new Intent().putExtra("selectId", "12"));
        RecyclerView rv = tree.findViewById(R.id.recyclerView);
        // 王建国 (with two reports), 李娜 (preselected), 赵磊, and the signed-in user
        assertEquals(4, rv.getAdapter().getItemCount());
        tapRow(rv, 0);
        assertEquals(6, rv.getAdapter().getItemCount());
        tapRow(rv, 1);

        tree.findViewById(R.id.searchBarMask).performClick();
        ((EditText) tree.findViewById(R.id.et_search)).setText("zhaol");
        RecyclerView search = tree.findViewById(R.id.rv_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        assertEquals(1, search.getAdapter().getItemCount());
        tapRow(search, 0);
        ((EditText) tree.findViewById(R.id.et_search)).setText("");

        tree.findViewById(R.id.topBar_right_button).performClick();
        List<ItineraryStaffBean> list = (ArrayList<ItineraryStaffBean>) shadowOf(tree).getResultIntent().getSerializableExtra("stafflist");
        List<String> names = new ArrayList<>();
        for (ItineraryStaffBean b : list) names.add(b.staffName);
        assertTrue(names.toString(), names.contains("李娜") && names.contains("孙丽") && names.contains("赵磊"));
        assertEquals(3, names.size());
    }

    @Test
    public void emptySelectionIsRefused() throws Exception {
        StaffMultChooseTreeActivity tree = open(StaffMultChooseTreeActivity.class, new Intent().putExtra("selectId", ""));
        tree.findViewById(R.id.topBar_right_button).performClick();
        assertEquals("请选择", ShadowToast.getTextOfLatestToast());
    }
}
