package com.dordanix.yuerduo.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.order.MyOrderDetailActivity;
import com.dordanix.yuerduo.activity.order.MyOrderListActivity;
import com.dordanix.yuerduo.activity.order.SalesOrderListActivity;
import com.dordanix.yuerduo.bean.OrderBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

// My orders (filters, car-sale mode), detail and cancel, sales-order query.
@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends OrdersTestBase {
    @SuppressWarnings("unchecked")
    static List<String> sns(com.dordanix.yuerduo.activity.common.CommonListActivity<?> list) {
        return ((List<OrderBean>) list.getAdapterLocal().getDataList()).stream().map(o -> o.orderSn).collect(Collectors.toList());
    }

    @Test
    public void myOrdersShowTodayThenFilterByState() throws Exception {
        MyOrderListActivity list = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        awaitCalls();
        assertTrue(sns(list).containsAll(List.of("SO2026000001", "SO2026000002")));
        assertTrue(!sns(list).contains("SO2026000003"));

        list.findViewById(R.id.layout_order_state).performClick();
        tap(null, "已审核");
        tap(list.getWindow().getDecorView(), "筛选");
        awaitCalls();
        assertEquals("20", list.getParam().get("status"));
        for (Object o : list.getAdapterLocal().getDataList()) assertEquals("已审核", ((OrderBean) o).stateName);
    }

    @Test
    public void myOrdersStartAfterEndSendsTheStartShown() throws Exception {
        // a start date picked after the end is pulled back to the end, and the filter sends the date shown
        MyOrderListActivity list = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
        awaitCalls();
        list.findViewById(R.id.layout_order_start_date).performClick();
        list.getPvTime().setTime(new Date(System.currentTimeMillis() + 3 * 86_400_000L));
        tap(null, "确定");
        String shown = ((TextView) list.findViewById(R.id.tv_orderStartDate)).getText().toString();
        assertEquals(((TextView) list.findViewById(R.id.tv_orderEndDate)).getText().toString(), shown);
        tap(list.getWindow().getDecorView(), "筛选");
        awaitCalls();
        assertEquals(String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(shown).getTime()), list.getParam().get("begin"));
    }

    @Test
    public void carSaleModeKeepsItsStyleAfterReset() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MyOrderListActivity.class).putExtra("flag", "1");
        MyOrderListActivity list = Robolectric.buildActivity(MyOrderListActivity.class, start).setup().get();
        awaitCalls();
        assertEquals(View.GONE, list.findViewById(R.id.layout_order_state).getVisibility());
        tap(list.getWindow().getDecorView(), "重置");
        awaitCalls();
        assertEquals("2", list.getParam().get("orderStyle"));
    }

    @Test
    public void detailCancelsASubmittedOrder() throws Exception {
        OrderBean order = bean(Store.find("orders", "orderSn", "SO2026000002"), OrderBean.class);
        order.goodsAmount = 175.5;
        order.rebateAmount = 23.5;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class).putExtra("data", order);
        MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class, start).setup().get();
        assertEquals("好又多便利店", ((android.widget.TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bill_total).getVisibility());
        assertEquals("￥175.50", ((android.widget.TextView) detail.findViewById(R.id.tv_total_amount)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bill_fanli).getVisibility());
        assertEquals("-￥23.50", ((android.widget.TextView) detail.findViewById(R.id.tv_fanli_amount)).getText().toString());
        detail.findViewById(R.id.cancel_order).performClick();
        awaitCalls();
        assertTrue(detail.isFinishing());
        assertEquals("已取消", Store.find("orders", "orderSn", "SO2026000002").get("stateName"));

        detail = Robolectric.buildActivity(MyOrderDetailActivity.class, start).setup().get();
        detail.findViewById(R.id.cancel_order).performClick();
        awaitCalls();
        assertEquals("该订单当前状态不能取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void salesQueryKeepsQueryTypeAfterReset() throws Exception {
        SalesOrderListActivity list = Robolectric.buildActivity(SalesOrderListActivity.class).setup().get();
        awaitCalls();
        assertTrue(sns(list).contains("SO2026000001"));
        tap(list.getWindow().getDecorView(), "重置");
        awaitCalls();
        assertEquals("1", list.getParam().get("queryType"));
        row(list.getRecyclerView(), 0).performClick();
        assertEquals(MyOrderDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
