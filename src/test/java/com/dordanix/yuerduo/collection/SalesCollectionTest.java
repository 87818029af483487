package com.dordanix.yuerduo.collection;

import static com.dordanix.yuerduo.facility.FacilityCollectTest.find;
import static com.dordanix.yuerduo.facility.FacilityCollectTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.FunctionsActivity;
import com.dordanix.yuerduo.activity.dataCollection.CustomerListActivity;
import com.dordanix.yuerduo.activity.dataCollection.GoodsListEditActivity;
import com.dordanix.yuerduo.activity.main.MainActivity;
import com.dordanix.yuerduo.activity.sales.GoodsListActivity;
import com.dordanix.yuerduo.activity.sales.SaleReportCustomerListActivity;
import com.dordanix.yuerduo.activity.sales.SalesReportActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class SalesCollectionTest extends BaseServerTest {
    /** A weekly goods gets this week's sales for a customer; the same week in a second row is refused. */
    @Test
    public void reportsAWeeksSalesOnce() throws Exception {
        signIn();
        SaleReportCustomerListActivity customers = Robolectric.buildActivity(SaleReportCustomerListActivity.class).setup().get();
        awaitCalls();
        row(customers.findViewById(R.id.recyclerView), "华联超市有限公司").performClick();
        Intent goodsIntent = shadowOf(customers).getNextStartedActivityForResult().intent;
        GoodsListActivity goods = Robolectric.buildActivity(GoodsListActivity.class, goodsIntent).setup().get();
        awaitCalls();
        assertEquals(View.VISIBLE, goods.findViewById(R.id.btn_ok).getVisibility());
        goods.findViewById(R.id.searchBarMask).performClick();
        ((EditText) goods.findViewById(R.id.et_search)).setText("橙汁");
        assertEquals(1, ((RecyclerView) goods.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        row(goods.findViewById(R.id.recyclerView), "悦尔多橙汁1L(箱)").performClick();
        Intent reportIntent = shadowOf(goods).getNextStartedActivityForResult().intent;
        SalesReportActivity report = Robolectric.buildActivity(SalesReportActivity.class, reportIntent).setup().get();
        LinearLayout rows = report.findViewById(R.id.layout_content);
        String thisWeek = ((TextView) rows.getChildAt(0).findViewById(R.id.et_week)).getText().toString();

        report.findViewById(R.id.layout_add).performClick();
        rows.getChildAt(1).findViewById(R.id.et_week).performClick();
        confirmPicker();
        assertEquals("上报日期已选择，不能重复上报", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) rows.getChildAt(1).findViewById(R.id.et_week)).getText().toString());

        ((EditText) rows.getChildAt(0).findViewById(R.id.et_week_sales)).setText("30");
        report.findViewById(R.id.btn_ok).performClick();
        shadowOf(goods).receiveResult(reportIntent, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        goods.findViewById(R.id.btn_ok).performClick();
        awaitCalls();
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = Store.where("sales_reports", "goodsId", "2").get(0);
        assertEquals("1", row.get("channelId"));
        List<?> sales = (List<?>) row.get("salesReportList");
        assertEquals(1, sales.size());
        assertEquals(thisWeek.split(" ")[0], ((Map<?, ?>) sales.get(0)).get("reportDate"));
        assertEquals("30", ((Map<?, ?>) sales.get(0)).get("packageNum"));
    }

    /** Quick collection gives two goods one figure each for the picked day. */
    @Test
    public void collectsOneFigurePerGoodsForADay() throws Exception {
        signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomerListActivity.class).putExtra("type", "1");
        CustomerListActivity customers = Robolectric.buildActivity(CustomerListActivity.class, open).setup().get();
        awaitCalls();
        row(customers.findViewById(R.id.recyclerView), "好又多商贸").performClick();
        Intent editIntent = shadowOf(customers).getNextStartedActivityForResult().intent;
        GoodsListEditActivity edit = Robolectric.buildActivity(GoodsListEditActivity.class, editIntent).setup().get();
        awaitCalls();

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        edit.findViewById(R.id.tv_report_cycle).performClick();
        edit.getPvYMD().setTime(yesterday.getTime());
        confirmPicker();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        assertEquals(day, ((TextView) edit.findViewById(R.id.tv_report_cycle)).getText().toString());

        type(edit.findViewById(R.id.recyclerView), "悦尔多纯净水550ml(箱)", "5");
        type(edit.findViewById(R.id.recyclerView), "悦尔多橙汁1L(箱)", "7");
        edit.findViewById(R.id.btn_ok).performClick();
        awaitCalls();
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> stored = Store.where("sales_reports", "channelId", "2");
        assertEquals(2, stored.size());
        for (Map<String, Object> r : stored) {
            Map<?, ?> figure = (Map<?, ?>) ((List<?>) r.get("salesReportList")).get(0);
            assertEquals(day, figure.get("reportDate"));
            assertEquals(r.get("goodsId").equals("1") ? "5" : "7", figure.get("packageNum"));
        }
    }

    /** The home screen's 销量 and 库存 collections open the customer list with their type. */
    @Test
    public void homeOpensSalesAndStockCollection() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(signIn()).getNextStartedActivity()).setup().get();
        View grid = home.findViewById(R.id.rv_functions);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        for (String[] entry : new String[][]{{"销量数据采集", "2"}, {"库存数据采集", "3"}}) {
            View item = find(grid, entry[0]);
            while (item.getParent() != grid) item = (View) item.getParent();
            item.performClick();
            FunctionsActivity function = Robolectric.buildActivity(FunctionsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            Intent open = shadowOf(function).getNextStartedActivity();
            assertEquals(CustomerListActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(entry[1], open.getStringExtra("type"));
        }
    }

    private static void confirmPicker() {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    }

    /** Types value into the figure field of the goods row showing name. */
    private static void type(View list, String name, String value) {
        EditText figure = row(list, name).findViewById(R.id.et_sales_num);
        figure.requestFocus();
        figure.setText(value);
    }
}
