package com.dordanix.yuerduo.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.dealerOrder.CombinedOrderApplicationActivity;
import com.dordanix.yuerduo.activity.dealerOrder.CombinedOrderApplicationDetailActivity;
import com.dordanix.yuerduo.activity.dealerOrder.DealerCombinedOrderAddActivity;
import com.dordanix.yuerduo.activity.dealerOrder.DealerCombinedOrderAddGoodActivity;
import com.dordanix.yuerduo.activity.dealerOrder.DispatchOrderActivity;
import com.dordanix.yuerduo.activity.dealerOrder.StaffChooseActivity;
import com.dordanix.yuerduo.bean.ApplicationGoodsOfLadingBean;
import com.dordanix.yuerduo.bean.CombinedOrderBean;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class DealerDistributionTest extends DealerTestBase {
    /** Picks delivery person position on the staff chooser that screen opened. */
    private static void pickStaff(Activity screen, int position) throws Exception {
        screen.findViewById(R.id.customName).performClick();
        StaffChooseActivity staff = follow(screen, StaffChooseActivity.class);
        tapRow(staff.getRecyclerView(), position);
        back(screen, staff);
    }

    @Test
    public void dispatchOrdersToADeliveryPersonThenShipThemCombined() throws Exception {
        DispatchOrderActivity dispatch = open(DispatchOrderActivity.class, null);
        assertEquals(View.VISIBLE, dispatch.findViewById(R.id.topBar_right_button).getVisibility());
        pickStaff(dispatch, 0); // 赵磊
        RecyclerView rv = dispatch.findViewById(R.id.recyclerView);
        assertTrue(rv.getAdapter().getItemCount() >= 2);
        tapRow(rv, 0);
        tapRow(rv, 1);
        assertEquals(2, dispatch.getSelectedList().size());
        pickStaff(dispatch, 1); // 孙丽: the selection starts again
        assertEquals(0, dispatch.getSelectedList().size());
        tapRow(rv, 0);
        tapRow(rv, 1);
        List<CombinedOrderBean> chosen = dispatch.getSelectedList();
        dispatch.findViewById(R.id.bt_next).performClick();
        DealerCombinedOrderAddGoodActivity merged = follow(dispatch, DealerCombinedOrderAddGoodActivity.class);
        assertTrue(((RecyclerView) merged.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        merged.findViewById(R.id.bt_next).performClick();
        awaitCalls();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        back(dispatch, merged);
        assertTrue(dispatch.isFinishing());
        for (CombinedOrderBean o : chosen) assertEquals("14", String.valueOf(Store.find("orders", "orderId", o.orderId).get("dispatchStaffId")));
        Map<String, Object> invoice = Store.table("send_orders").get(Store.table("send_orders").size() - 1);
        assertEquals("孙丽", invoice.get("deliveryPerson"));

        // 合单发货: 孙丽's dispatched orders, merged for shipping
        DealerCombinedOrderAddActivity combined = open(DealerCombinedOrderAddActivity.class, null);
        pickStaff(combined, 1);
        RecyclerView orders = combined.findViewById(R.id.recyclerView);
        assertEquals(chosen.size(), orders.getAdapter().getItemCount());
        tapRow(orders, 0);
        combined.findViewById(R.id.bt_next).performClick();
        DealerCombinedOrderAddGoodActivity ship = follow(combined, DealerCombinedOrderAddGoodActivity.class);
        ship.findViewById(R.id.bt_next).performClick();
        awaitCalls();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        back(combined, ship);
        assertTrue(combined.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reviewCombinedOrderApplications() throws Exception {
        CombinedOrderApplicationActivity list = open(CombinedOrderApplicationActivity.class, null);
        List<ApplicationGoodsOfLadingBean> rows = (List<ApplicationGoodsOfLadingBean>) (List<?>) list.getAdapterLocal().getDataList();
        ApplicationGoodsOfLadingBean agreeable = null, foreign = null;
        for (ApplicationGoodsOfLadingBean b : rows) if ("1".equals(b.id)) agreeable = b; else if ("2".equals(b.id)) foreign = b;

        CombinedOrderApplicationDetailActivity other = open(CombinedOrderApplicationDetailActivity.class, new Intent().putExtra("bean", foreign));
        assertEquals(View.GONE, other.findViewById(R.id.btn_agree).getVisibility());
        other.findViewById(R.id.btn_reject).performClick();
        awaitCalls();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((Number) Store.find("distribution_applications", "id", 2).get("state")).intValue());

        CombinedOrderApplicationDetailActivity detail = open(CombinedOrderApplicationDetailActivity.class, new Intent().putExtra("bean", agreeable));
        assertTrue(text(detail, R.id.tv_num_total).startsWith("已选："));
        detail.findViewById(R.id.btn_agree).performClick();
        awaitCalls();
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(2, ((Number) Store.find("distribution_applications", "id", 1).get("state")).intValue());
        detail.findViewById(R.id.btn_agree).performClick();
        awaitCalls();
        assertEquals("该申请已处理", ShadowToast.getTextOfLatestToast());
    }
}
