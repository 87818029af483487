package com.dordanix.yuerduo.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.report.ReportDisplayActivity;
import com.dordanix.yuerduo.activity.report.SalesStatisticsReportQueryActivity;
import com.dordanix.yuerduo.activity.statistics.OrderStatisticsActivity;
import com.dordanix.yuerduo.activity.statistics.ProductSalesDetailsActivity;
import com.dordanix.yuerduo.activity.statistics.SumOfBusinessActivity;
import com.dordanix.yuerduo.activity.task.MyTaskActivity;
import com.dordanix.yuerduo.activity.task.TaskListActivity;
import com.dordanix.yuerduo.bean.TaskResultBean;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class StatsTest extends BaseServerTest {
    @Test
    public void myTaskPlanAgainstCompletionByArea() throws Exception {
        signIn();
        MyTaskActivity my = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        awaitCalls();
        assertEquals("部门出库", text(my, R.id.et_taskType));
        my.findViewById(R.id.btnSubmit).performClick();
        Intent next = shadowOf(my).getNextStartedActivity();
        TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class, next).setup().get();
        awaitCalls();
        String month = LocalDate.now().toString().substring(0, 7);
        View summary = row(list.findViewById(R.id.recyclerView), 0);
        assertEquals("本月指标：2700元", ((TextView) summary.findViewById(R.id.tv_index_num)).getText().toString());
        assertEquals(String.format("本月完成：%.0f元", sales(month, null)), ((TextView) summary.findViewById(R.id.tv_completed_num)).getText().toString());

        TaskResultBean area = new TaskResultBean();
        area.id = 3;
        area.name = "上城片区";
        list.findViewById(R.id.layout_task_filter_area).performClick();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", area));
        tap(list.getWindow().getDecorView(), "筛选");
        awaitCalls();
        summary = row(list.findViewById(R.id.recyclerView), 0);
        assertEquals("本月指标：1500元", ((TextView) summary.findViewById(R.id.tv_index_num)).getText().toString());
        assertEquals(String.format("本月完成：%.0f元", sales(month, "101,102,103")), ((TextView) summary.findViewById(R.id.tv_completed_num)).getText().toString());
    }

    @Test
    public void turnoverByDayThenYear() throws Exception {
        signIn();
        SumOfBusinessActivity sum = Robolectric.buildActivity(SumOfBusinessActivity.class).setup().get();
        awaitCalls();
        View total = row(sum.findViewById(R.id.recyclerView), 0);
        assertEquals("营业额", ((TextView) total.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, total.findViewById(R.id.childrenLayout3).getVisibility());
        assertEquals("订单数", ((TextView) total.findViewById(R.id.tv_title_small1)).getText().toString());
        assertEquals(String.format("%.2f", sales(LocalDate.now().toString(), null)), ((TextView) total.findViewById(R.id.tv_num_or_amount)).getText().toString());
        sum.findViewById(R.id.tv_query_period).performClick();
        tap(null, "年");
        tap(sum.getWindow().getDecorView(), "筛选");
        awaitCalls();
        total = row(sum.findViewById(R.id.recyclerView), 0);
        assertEquals(String.format("%.2f", sales(LocalDate.now().toString().substring(0, 4), null)), ((TextView) total.findViewById(R.id.tv_num_or_amount)).getText().toString());
    }

    @Test
    public void orderStatisticsOfTheMonth() throws Exception {
        signIn();
        OrderStatisticsActivity o = Robolectric.buildActivity(OrderStatisticsActivity.class).setup().get();
        awaitCalls();
        o.findViewById(R.id.tv_query_period).performClick();
        tap(null, "月");
        tap(o.getWindow().getDecorView(), "筛选");
        awaitCalls();
        View total = row(o.findViewById(R.id.recyclerView), 0);
        String month = LocalDate.now().toString().substring(0, 7);
        assertEquals(String.format("%.2f", sales(month, null)), ((TextView) total.findViewById(R.id.tv_num_or_amount)).getText().toString());
        assertEquals(String.valueOf(count(month)), ((TextView) total.findViewById(R.id.tv_num_or_amount_small1)).getText().toString());
    }

    @Test
    public void productSalesOfYesterday() throws Exception {
        signIn();
        ProductSalesDetailsActivity p = Robolectric.buildActivity(ProductSalesDetailsActivity.class).setup().get();
        awaitCalls();
        String yesterday = LocalDate.now().minusDays(1).toString();
        long water = 0;
        for (Map<String, Object> o : Store.table("orders"))
            if (live(o) && day(o).equals(yesterday))
                for (Map<String, Object> g : (java.util.List<Map<String, Object>>) o.get("orderGoodsList"))
                    if (((Number) g.get("goodsId")).longValue() == 1) water += ((Number) g.get("goodsNum")).longValue();
        View first = row(p.findViewById(R.id.recyclerView), 0);
        assertEquals("悦尔多纯净水550ml", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(String.valueOf(water), ((TextView) first.findViewById(R.id.tv_num_or_amount_small1)).getText().toString());
    }

    @Test
    public void monthlyReportPage() throws Exception {
        signIn();
        SalesStatisticsReportQueryActivity q = Robolectric.buildActivity(SalesStatisticsReportQueryActivity.class).setup().get();
        q.findViewById(R.id.et_reportType).performClick();
        tap(null, "月报");
        q.findViewById(R.id.btnSubmit).performClick();
        Intent show = shadowOf(q).getNextStartedActivity();
        String url = show.getStringExtra("url");
        String year = LocalDate.now().toString().substring(0, 4);
        assertTrue(url, url.contains("type=sale.month&month=" + year + "&token="));
        assertEquals("月报(" + year + ")", show.getStringExtra("title"));
        Robolectric.buildActivity(ReportDisplayActivity.class, show).setup();
        String page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(page, page.contains(String.format("<td>合计</td><td>%d</td><td>%.2f</td>", count(year), sales(year, null))));
        String bad = new OkHttpClient().newCall(new Request.Builder().url(url.replaceAll("token=.*", "token=00")).build()).execute().body().string();
        assertTrue(bad, bad.contains("token无效"));
    }

    private static boolean live(Map<String, Object> o) {
        int s = ((Number) o.get("orderState")).intValue();
        return s != 0 && s != 99 && ((Number) o.get("memberId")).intValue() == 1;
    }

    private static String day(Map<String, Object> o) {
        return Instant.ofEpochMilli(Long.parseLong(String.valueOf(o.get("addTime")))).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    private static double sales(String prefix, String customers) {
        double sum = 0;
        for (Map<String, Object> o : Store.table("orders"))
            if (live(o) && day(o).startsWith(prefix) && (customers == null || ("," + customers + ",").contains("," + o.get("customerId") + ",")))
                sum += ((Number) o.get("totalAmount")).doubleValue();
        return sum;
    }

    private static int count(String prefix) {
        int n = 0;
        for (Map<String, Object> o : Store.table("orders")) if (live(o) && day(o).startsWith(prefix)) n++;
        return n;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(View list, int pos) {
        RecyclerView rv = (RecyclerView) list;
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        int headers = ((com.dorbeza.draggablerecyclerview.DraggableRecyclerView) list).getHeaderViews().size();
        return rv.findViewHolderForAdapterPosition(headers + pos).itemView;
    }

    /** Taps the last view showing exactly this text under root (or in the latest dialog when root is null). */
    private static void tap(View root, String text) {
        if (root == null) root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view " + text);
        v.performClick();
    }

    private static View find(View v, String text) {
        View found = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) found = f;
            }
        return found;
    }
}
