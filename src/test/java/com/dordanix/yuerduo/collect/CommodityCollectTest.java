package com.dordanix.yuerduo.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.commodityCollect.CustomerListActivity;
import com.dordanix.yuerduo.activity.commodityCollect.GoodsListActivity;
import com.dordanix.yuerduo.activity.commodityCollect.SaleReportActivity;
import com.dordanix.yuerduo.activity.commodityCollect.SalesCollectFragment;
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
public class CommodityCollectTest extends BaseServerTest {
    /** Job 12: a customer's goods get a day's sales figure on the report pager, and the report is stored. */
    @Test
    public void reportsADaysSalesOfAGoods() throws Exception {
        signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomerListActivity.class).putExtra("type", "2");
        CustomerListActivity customers = Robolectric.buildActivity(CustomerListActivity.class, open).setup().get();
        awaitCalls();
        assertEquals(Store.table("customers").size(), customers.getAdapterLocal().getItemCount());
        assertNull(customers.findViewById(R.id.et_search)); // a paged list searches none of its rows

        Intent goodsIntent = new Intent(customers, GoodsListActivity.class)
                .putExtra("customer", customers.getAdapterLocal().getDataList().get(0)).putExtra("type", "2");
        GoodsListActivity goods = Robolectric.buildActivity(GoodsListActivity.class, goodsIntent).setup().get();
        awaitCalls();
        RecyclerView rows = goods.findViewById(R.id.recyclerView);
        assertEquals(Store.table("goods").size(), rows.getAdapter().getItemCount());
        goods.findViewById(R.id.btn_ok).performClick();
        assertEquals("请先填写数据再提交", ShadowToast.getTextOfLatestToast());

        StoreCompletionTest.clickRow(rows, 0);
        Intent reportIntent = shadowOf(goods).getNextStartedActivity();
        assertEquals(SaleReportActivity.class.getName(), reportIntent.getComponent().getClassName());
        SaleReportActivity report = Robolectric.buildActivity(SaleReportActivity.class, reportIntent).setup().get();
        View page = null;
        for (Fragment f : report.getSupportFragmentManager().getFragments())
            if (f instanceof SalesCollectFragment && "1".equals(((SalesCollectFragment) f).getSalesBean().goodsId)) page = f.getView();
        ((EditText) page.findViewById(R.id.et_day_sales)).setText("12");
        report.findViewById(R.id.topBar_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());

        shadowOf(goods).receiveResult(reportIntent, Activity.RESULT_OK, shadowOf(report).getResultIntent());
        goods.findViewById(R.id.btn_ok).performClick();
        awaitCalls();
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = Store.where("sales_reports", "goodsId", "1").get(0);
        assertEquals("1", stored.get("channelId"));
        assertEquals("12", ((Map<?, ?>) ((List<?>) stored.get("salesReportList")).get(0)).get("packageNum"));
    }
}
