package com.dordanix.yuerduo.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.goods.GoodsChooseActivity;
import com.dordanix.yuerduo.activity.order.MyOrderAddActivity;
import com.dordanix.yuerduo.activity.order.MyOrderDiscountAddActivity;
import com.dordanix.yuerduo.activity.order.ReturnCashActivity;
import com.dordanix.yuerduo.bean.ChannelRelationBean;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.Store;

// Cart for a customer, then confirm with promotion, cash coupon and invoice, and submit.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRxPlatform.class, instrumentedPackages = "rx.internal.util")
public class OrderCreateTest extends OrdersTestBase {
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void cartThenConfirmWithCouponSubmitsTheOrder() throws Exception {
        ChannelRelationBean customer = bean(Store.find("customers", "memberId", 101), ChannelRelationBean.class);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MyOrderAddActivity.class).putExtra("user", customer);
        MyOrderAddActivity add = Robolectric.buildActivity(MyOrderAddActivity.class, start).setup().get();
        awaitCalls();
        assertEquals("浙江省杭州市上城区人民路18号后门仓库", text(add, R.id.tv_address));

        add.findViewById(R.id.topBar_right_button).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        GoodsChooseActivity chooser = Robolectric.buildActivity(GoodsChooseActivity.class, pick).setup().get();
        awaitCalls();
        row(chooser.findViewById(R.id.recyclerView), 0).performClick();
        chooser.findViewById(R.id.topBar_right_button).performClick();
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        ((EditText) row(add.findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_count)).setText("10");
        assertEquals("￥240.00", text(add, R.id.tv_price_total));

        add.findViewById(R.id.bt_next).performClick();
        Intent next = shadowOf(add).getNextStartedActivity();
        MyOrderDiscountAddActivity confirm = Robolectric.buildActivity(MyOrderDiscountAddActivity.class, next).setup().get();
        awaitCalls();
        assertEquals("￥220.00", text(confirm, R.id.tv_price_real));
        assertEquals("可用券×2", text(confirm, R.id.cash_des));
        assertEquals("无可用券", text(confirm, R.id.ticket_des));

        confirm.findViewById(R.id.rl_return_cash).performClick();
        Intent coupons = shadowOf(confirm).getNextStartedActivity();
        ReturnCashActivity cash = Robolectric.buildActivity(ReturnCashActivity.class, coupons).setup().get();
        awaitCalls();
        assertEquals(2, cash.getAdapterLocal().getItemCount());
        row(cash.getRecyclerView(), 0).performClick();
        shadowOf(confirm).receiveResult(coupons, Activity.RESULT_OK, shadowOf(cash).getResultIntent());
        assertEquals("￥200.00", text(confirm, R.id.tv_price_real));

        int before = Store.table("orders").size();
        confirm.findViewById(R.id.bt_conform_order).performClick();
        awaitCalls();
        assertTrue(confirm.isFinishing());
        List<Map<String, Object>> orders = Store.table("orders");
        Map<String, Object> saved = orders.get(orders.size() - 1);
        assertEquals(before + 1, orders.size());
        assertEquals(200.0, ((Number) saved.get("orderAmount")).doubleValue(), 0.001);
        assertEquals("已提交", saved.get("stateName"));
        assertEquals("华联超市有限公司", saved.get("invoiceTitle"));
        assertEquals(false, Store.find("return_cash", "id", "C1").get("available"));
        shadowOf(add).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(add.isFinishing());
    }

    @Test
    public void nextNeedsGoods() throws Exception {
        ChannelRelationBean customer = bean(Store.find("customers", "memberId", 104), ChannelRelationBean.class);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MyOrderAddActivity.class).putExtra("user", customer);
        MyOrderAddActivity add = Robolectric.buildActivity(MyOrderAddActivity.class, start).setup().get();
        awaitCalls();
        add.findViewById(R.id.bt_next).performClick();
        assertEquals("请选择商品", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(add).getNextStartedActivity());
    }
}
