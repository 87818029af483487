package com.dordanix.yuerduo.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.dealerOrder.DealerSendOrderAddActivity;
import com.dordanix.yuerduo.activity.dealerOrder.DealerSendOrderDetailActivity;
import com.dordanix.yuerduo.activity.dealerOrder.DealerSendOrderGoodsChooseActivity;
import com.dordanix.yuerduo.activity.dealerOrder.DealerSendOrderListActivity;
import com.dordanix.yuerduo.activity.dealerOrder.StaffChooseActivity;
import com.dordanix.yuerduo.bean.StorageOutboundInvoiceBean;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class DealerSendOrderTest extends DealerTestBase {
    @SuppressWarnings("unchecked")
    private static List<StorageOutboundInvoiceBean> rows(DealerSendOrderListActivity a) {
        return (List<StorageOutboundInvoiceBean>) (List<?>) a.getAdapterLocal().getDataList();
    }

    @Test
    public void listShowsMyStoresSendOrdersAndFilters() throws Exception {
        DealerSendOrderListActivity list = open(DealerSendOrderListActivity.class, null);
        long mine = Store.where("send_orders", "storeId", 1).size();
        assertEquals(mine, rows(list).size());
        ((EditText) list.findViewById(R.id.tv_deliveryPerson)).setText("孙丽");
        ((EditText) list.findViewById(R.id.tv_billcode)).setText("FH20261212");
        assertTrue(clickText(list.getWindow().getDecorView(), "筛选"));
        awaitCalls();
        assertEquals(1, rows(list).size());
        assertEquals("FH20261212002", rows(list).get(0).ladingBillCode);
        ((EditText) list.findViewById(R.id.tv_deliveryPerson)).setText("");
        ((EditText) list.findViewById(R.id.tv_billcode)).setText("");
        assertTrue(clickText(list.getWindow().getDecorView(), "筛选"));
        awaitCalls();
        assertEquals(mine, rows(list).size());
    }

    @Test
    public void detailSignsOrCancelsAnOpenOrderOnly() throws Exception {
        DealerSendOrderListActivity list = open(DealerSendOrderListActivity.class, null);
        StorageOutboundInvoiceBean open = null, done = null;
        for (StorageOutboundInvoiceBean b : rows(list)) {
            if ("4".equals(b.id)) open = b;
            if ("1".equals(b.id)) done = b;
        }
        DealerSendOrderDetailActivity detail = open(DealerSendOrderDetailActivity.class, new Intent().putExtra("data", open));
        assertEquals("未出库", text(detail, R.id.tv_state));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.to_sign_order).getVisibility());
        detail.findViewById(R.id.to_sign_order).performClick();
        awaitCalls();
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(2, ((Number) Store.find("send_orders", "id", 4).get("state")).intValue());

        DealerSendOrderDetailActivity signed = open(DealerSendOrderDetailActivity.class, new Intent().putExtra("data", done));
        assertEquals(View.GONE, signed.findViewById(R.id.cancel_order).getVisibility());
        signed.findViewById(R.id.cancel_order).performClick();
        awaitCalls();
        assertEquals("该发货单已处理", ShadowToast.getTextOfLatestToast());
        assertFalse(signed.isFinishing());
    }

    @Test
    public void createSendOrderForAPickedStaffMember() throws Exception {
        DealerSendOrderAddActivity add = open(DealerSendOrderAddActivity.class, null);
        add.findViewById(R.id.topBar_right_button).performClick();
        assertEquals("请先选择提货人", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.customName).performClick();
        StaffChooseActivity staff = follow(add, StaffChooseActivity.class);
        assertEquals(3, staff.getAdapterLocal().getItemCount());
        tapRow(staff.getRecyclerView(), 2);
        back(add, staff);
        assertEquals("赵磊", text(add, R.id.customName));

        add.findViewById(R.id.topBar_right_button).performClick();
        DealerSendOrderGoodsChooseActivity goods = follow(add, DealerSendOrderGoodsChooseActivity.class);
        RecyclerView rv = goods.findViewById(R.id.recyclerView);
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}})
            rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 5, e[1], 0)); // a drag on the goods list
        assertEquals(View.VISIBLE, goods.findViewById(R.id.searchBarMask).getVisibility());
        tapRow(rv, 0);
        goods.findViewById(R.id.topBar_right_button).performClick();
        back(add, goods);

        RecyclerView cart = add.findViewById(R.id.recyclerView);
        ((EditText) row(cart, 0).findViewById(R.id.tv_count)).setText("2");
        ((EditText) row(cart, 0).findViewById(R.id.tv_base_count)).setText("3");
        // 2 boxes of 24 bottles and 3 bottles, at ￥1 a bottle
        assertEquals("￥51.00", text(add, R.id.tv_price_total));
        add.findViewById(R.id.bt_next).performClick();
        awaitCalls();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> saved = Store.table("send_orders").get(Store.table("send_orders").size() - 1);
        assertEquals("赵磊", saved.get("deliveryPerson"));
        assertEquals(51.0, ((Number) saved.get("totalAmount")).doubleValue(), 0.001);
        assertEquals(1L, ((Number) saved.get("state")).longValue());
    }
}
