package com.dordanix.yuerduo.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.dealerOrder.DealerCollectsPaymentListActivity;
import com.dordanix.yuerduo.activity.dealerOrder.DealerReturnStorageAddActivity;
import com.dordanix.yuerduo.activity.dealerOrder.DealerReturnStorageDetailActivity;
import com.dordanix.yuerduo.activity.dealerOrder.DealerReturnStorageGoodsChooseActivity;
import com.dordanix.yuerduo.activity.dealerOrder.DealerReturnStorageListActivity;
import com.dordanix.yuerduo.activity.dealerOrder.StaffChooseActivity;
import com.dordanix.yuerduo.bean.ReturnStorageBean;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class DealerPaymentAndReturnTest extends DealerTestBase {
    @Test
    public void confirmCollectedPayments() throws Exception {
        DealerCollectsPaymentListActivity list = open(DealerCollectsPaymentListActivity.class, null);
        list.findViewById(R.id.topBar_right_button).performClick();
        assertEquals("请选择", ShadowToast.getTextOfLatestToast());
        int before = list.getAdapterLocal().getItemCount();
        assertTrue(before > 0);
        tapRow(list.getRecyclerView(), 0);
        assertTrue(text(list, R.id.tv_order_select_sum).matches("已选：￥\\d+\\.\\d\\d元"));
        String sn = list.getSelectedList().get(0).collectionSn;
        list.findViewById(R.id.topBar_right_button).performClick();
        awaitCalls();
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((Number) Store.find("payments", "collectionSn", sn).get("dealerAck")).intValue());
        assertEquals(before - 1, open(DealerCollectsPaymentListActivity.class, null).getAdapterLocal().getItemCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listViewAndCreateReturnStorageOrders() throws Exception {
        DealerReturnStorageListActivity list = open(DealerReturnStorageListActivity.class, null);
        List<ReturnStorageBean> rows = (List<ReturnStorageBean>) (List<?>) list.getAdapterLocal().getDataList();
        assertTrue(rows.size() >= 2);
        ((EditText) list.findViewById(R.id.tv_billcode)).setText("TK20261214");
        assertTrue(clickText(list.getWindow().getDecorView(), "筛选"));
        awaitCalls();
        rows = (List<ReturnStorageBean>) (List<?>) list.getAdapterLocal().getDataList();
        assertEquals(1, rows.size());

        DealerReturnStorageDetailActivity detail = open(DealerReturnStorageDetailActivity.class, new Intent().putExtra("data", rows.get(0)));
        assertEquals("已冲红", text(detail, R.id.tv_state));
        assertEquals("车销退库", text(detail, R.id.tv_send_way));
        assertEquals("2", text(detail, R.id.tv_total_num));

        list.findViewById(R.id.topBar_right_button).performClick();
        DealerReturnStorageAddActivity add = follow(list, DealerReturnStorageAddActivity.class);
        add.findViewById(R.id.customName).performClick();
        StaffChooseActivity staff = follow(add, StaffChooseActivity.class);
        tapRow(staff.getRecyclerView(), 2); // 赵磊 holds what he signed for, less his returns
        back(add, staff);
        add.findViewById(R.id.topBar_right_button).performClick();
        DealerReturnStorageGoodsChooseActivity goods = follow(add, DealerReturnStorageGoodsChooseActivity.class);
        tapRow(goods.findViewById(R.id.recyclerView), 0);
        goods.findViewById(R.id.topBar_right_button).performClick();
        back(add, goods);

        RecyclerView cart = add.findViewById(R.id.recyclerView);
        ((EditText) row(cart, 0).findViewById(R.id.tv_count)).setText("9");
        add.findViewById(R.id.bt_next).performClick();
        awaitCalls();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("退库数量超过持有数量"));
        ((EditText) row(cart, 0).findViewById(R.id.tv_count)).setText("0");
        ((EditText) row(cart, 0).findViewById(R.id.tv_base_count)).setText("5");
        assertEquals("5", text(add, R.id.tv_num_total));
        add.findViewById(R.id.bt_next).performClick();
        awaitCalls();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Map<String, Object> saved = Store.table("return_storages").get(Store.table("return_storages").size() - 1);
        assertEquals("赵磊", saved.get("returnPersonName"));
        assertEquals(5, ((Number) saved.get("totalNum")).intValue());
    }
}
