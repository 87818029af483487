package com.dordanix.yuerduo.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.dataCollection.GoodsListEditActivity;
import com.dordanix.yuerduo.activity.dataCollection.LastStockReportHistoryListActivity;
import com.dordanix.yuerduo.activity.inventory.InventoryActivity;
import com.dordanix.yuerduo.activity.sales.GoodsListActivity;
import com.dordanix.yuerduo.bean.ChannelRelationBean;
import com.dordanix.yuerduo.store.StoreCompletionTest;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class StockTakeTest extends BaseServerTest {
    /** A stock-take row is submitted as stockReportList, and the history lists it. */
    @Test
    public void stockTakeIsSubmittedAndShownInHistory() throws Exception {
        signIn();
        ChannelRelationBean customer = new ChannelRelationBean();
        customer.id = "1";
        customer.channelid = 1;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class).putExtra("customer", customer).putExtra("type", "1");
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, open).setup().get();
        awaitCalls();
        list.findViewById(R.id.btn_ok).performClick();
        assertEquals("请先填写数据再提交", ShadowToast.getTextOfLatestToast());

        StoreCompletionTest.clickRow((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        Intent take = shadowOf(list).getNextStartedActivityForResult().intent;
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class, take).setup().get();
        ((EditText) inventory.findViewById(R.id.et_inventory_day)).setText("2026-12-01");
        ((EditText) inventory.findViewById(R.id.et_day_sales_packing)).setText("2");
        ((EditText) inventory.findViewById(R.id.et_day_sales_base)).setText("3");
        inventory.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(inventory).getResultCode());
        shadowOf(list).receiveResult(take, Activity.RESULT_OK, shadowOf(inventory).getResultIntent());

        list.findViewById(R.id.btn_ok).performClick();
        awaitCalls();
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> rows = Store.where("sales_reports", "channelId", "1");
        assertTrue(rows.stream().anyMatch(r -> ((List<?>) r.get("stockReportList")).size() == 1));

        Intent history = new Intent(RuntimeEnvironment.getApplication(), LastStockReportHistoryListActivity.class).putExtra("channelId", "1");
        LastStockReportHistoryListActivity h = Robolectric.buildActivity(LastStockReportHistoryListActivity.class, history).setup().get();
        awaitCalls();
        RecyclerView goods = h.findViewById(R.id.recyclerView);
        assertEquals(1, goods.getAdapter().getItemCount());
        StoreCompletionTest.clickRow(goods, 0);
        assertEquals("2 + 3", ((TextView) goods.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_unitInfo)).getText().toString());

        // The data-collection stock list (type 3) shows the stock already reported on the goods' row; reporting
        // it again sends the loaded entries back, and they replace the stored ones.
        Intent stock = new Intent(RuntimeEnvironment.getApplication(), com.dordanix.yuerduo.activity.dataCollection.GoodsListActivity.class)
                .putExtra("customer", customer).putExtra("type", "3");
        for (int time = 0; time < 2; time++) {
            Activity collect = Robolectric.buildActivity(com.dordanix.yuerduo.activity.dataCollection.GoodsListActivity.class, stock).setup().get();
            awaitCalls();
            RecyclerView rows2 = collect.findViewById(R.id.recyclerView);
            rows2.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rows2.layout(0, 0, 480, 4000);
            assertEquals("2箱3瓶", ((TextView) rows2.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_unitInfo)).getText().toString());
            // the total counts the packs already reported on the loaded goods
            assertEquals("合计：2件", ((TextView) collect.findViewById(R.id.count_tv)).getText().toString());
            collect.findViewById(R.id.btn_ok).performClick();
            awaitCalls();
            assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        }

        // The quick collection list submits even when a goods holds stock entries but no sales entry.
        Intent quick = new Intent(RuntimeEnvironment.getApplication(), GoodsListEditActivity.class).putExtra("customer", customer).putExtra("type", "1");
        GoodsListEditActivity edit = Robolectric.buildActivity(GoodsListEditActivity.class, quick).setup().get();
        awaitCalls();
        edit.findViewById(R.id.btn_ok).performClick();
        awaitCalls();
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
    }
}
