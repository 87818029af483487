package com.dordanix.yuerduo.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.common.CommonListActivity;
import com.dordanix.yuerduo.activity.order.DeliveryMultiSelectActivity;
import com.dordanix.yuerduo.activity.order.OrderDistributionListActivity;
import com.dordanix.yuerduo.activity.order.OrderManagerCustomerListActivity;
import com.dordanix.yuerduo.activity.order.OrderManagerMultiSelectActivity;
import com.dordanix.yuerduo.bean.ChannelRelationBean;
import com.dordanix.yuerduo.bean.DistributionBean;
import com.dordanix.yuerduo.bean.OrderBean;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

// Batch approval (with the store filter), merge for shipping, customer choice, delivery person.
@RunWith(RobolectricTestRunner.class)
public class OrderManageTest extends OrdersTestBase {
    static int indexOf(CommonListActivity<?> list, String sn) {
        List<?> rows = list.getAdapterLocal().getDataList();
        for (int i = 0; i < rows.size(); i++) if (sn.equals(((OrderBean) rows.get(i)).orderSn)) return i;
        throw new AssertionError("no order " + sn);
    }

    @Test
    public void approvesTheTickedOrderOfTheChosenStore() throws Exception {
        OrderManagerMultiSelectActivity list = Robolectric.buildActivity(OrderManagerMultiSelectActivity.class).setup().get();
        awaitCalls();
        list.findViewById(R.id.layout_store_name).performClick();
        Intent pick = shadowOf(list).getNextStartedActivity();
        OrderManagerCustomerListActivity customers = Robolectric.buildActivity(OrderManagerCustomerListActivity.class, pick).setup().get();
        awaitCalls();
        assertEquals(5, customers.getAdapterLocal().getItemCount());
        int lianhua = 0;
        while (!"联华连锁(滨江店)".equals(((ChannelRelationBean) customers.getAdapterLocal().getDataList().get(lianhua)).storeName)) lianhua++;
        row(customers.getRecyclerView(), lianhua).performClick();
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(customers).getResultIntent());
        tap(list.getWindow().getDecorView(), "筛选");
        awaitCalls();
        assertEquals("104", list.getParam().get("orderStoreId"));
        for (Object o : list.getAdapterLocal().getDataList()) assertEquals("联华连锁(滨江店)", ((OrderBean) o).channelName);

        row(list.getRecyclerView(), indexOf(list, "SO2026000008")).performClick();
        assertEquals("已选：13件  合计：￥390.00元", ((TextView) list.findViewById(R.id.tv_order_select_sum)).getText().toString());
        list.findViewById(R.id.topBar_right_button).performClick();
        awaitCalls();
        assertEquals("审核成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已审核", Store.find("orders", "orderSn", "SO2026000008").get("stateName"));
    }

    @Test
    public void mergesTheTickedOrdersForShipping() throws Exception {
        DeliveryMultiSelectActivity list = Robolectric.buildActivity(DeliveryMultiSelectActivity.class).setup().get();
        awaitCalls();
        row(list.getRecyclerView(), indexOf(list, "SO2026000009")).performClick();
        assertEquals("已选：6件  合计：￥300.00元", ((TextView) list.findViewById(R.id.tv_order_select_sum)).getText().toString());
        int before = Store.table("distributions").size();
        list.findViewById(R.id.topBar_right_button).performClick();
        awaitCalls();
        assertEquals("合单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, Store.table("distributions").size());
        assertEquals(List.of("9"), Store.table("distributions").get(before).get("orderIds"));
    }

    @Test
    public void picksTheDeliveryPerson() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderDistributionListActivity.class).putExtra("orderId", 3);
        OrderDistributionListActivity list = Robolectric.buildActivity(OrderDistributionListActivity.class, start).setup().get();
        awaitCalls();
        assertEquals(2, list.getAdapterLocal().getItemCount());
        row(list.getRecyclerView(), 1).performClick();
        DistributionBean picked = (DistributionBean) shadowOf(list).getResultIntent().getSerializableExtra("distribution");
        assertEquals("李四", picked.name);
        assertTrue(list.isFinishing());
    }

    @Test
    public void approvalListShowsOnlySubmittedOrders() throws Exception {
        OrderManagerMultiSelectActivity list = Robolectric.buildActivity(OrderManagerMultiSelectActivity.class).setup().get();
        awaitCalls();
        for (Object o : list.getAdapterLocal().getDataList()) assertEquals(10L, (long) ((OrderBean) o).orderState);
    }
}
