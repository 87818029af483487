package com.dordanix.yuerduo.checkreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.checkReport.CheckReportCustomerInfoActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportDatePlanlActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportPlanActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportPlanDetailActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportPlanViewPageActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportPromotersSelectActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportRecordDetailActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportRecordListActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportRecordPlanActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportRecordPromotersSelectActivity;
import com.dordanix.yuerduo.activity.checkReport.SalesGoodsListActivity;
import com.dordanix.yuerduo.bean.ChannelRelationBean;
import com.dordanix.yuerduo.dealer.DealerTestBase;
import com.dordanix.yuerduo.extention.anko.BillKt;
import com.dordanix.yuerduo.util.Gps;
import com.dordanix.yuerduo.util.MapUtil;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

// An inspection (检查上报) run through each plan's form, and the rules its forms rest on.
@RunWith(RobolectricTestRunner.class)
public class CheckReportRunTest extends DealerTestBase {
    private final Map<Activity, Intent> started = new HashMap<>();

    /** follow(), taking the start off the queue so the screens this one opens come next; done() hands its result back. */
    private <T extends Activity> T enter(Activity from, Class<T> cls) throws InterruptedException {
        T a = follow(from, cls);
        started.put(a, shadowOf(from).getNextStartedActivityForResult().intent);
        return a;
    }

    private void done(Activity from, Activity child) throws InterruptedException {
        shadowOf(from).receiveResult(started.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        awaitCalls();
    }

    private static ChannelRelationBean channel(int id) {
        return new Gson().fromJson(new Gson().toJson(Store.find("customers", "channelid", id)), ChannelRelationBean.class);
    }

    /** The form line of a plan item (its bill line is tagged with the item id) and its value view. */
    private static <T extends View> T line(Activity a, String itemId, int valueId) {
        return a.getWindow().getDecorView().findViewWithTag(itemId).findViewById(valueId);
    }

    private static CheckBox check(Activity a, String itemId) {
        return line(a, itemId, BillKt.ID_BILL_LINE_CHECK);
    }

    private static boolean hinted(View v, String hint) {
        if (v instanceof TextView && hint.equals(String.valueOf(((TextView) v).getHint()))) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) if (hinted(((ViewGroup) v).getChildAt(i), hint)) return true;
        return false;
    }

    private static File photo() throws Exception {
        File f = File.createTempFile("photo", ".jpg");
        Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        return f;
    }

    private static void report(Activity form) {
        form.findViewById(R.id.topBar_right_button).performClick();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> subject(Map<String, Object> record, int planId) {
        for (Map<String, Object> s : (List<Map<String, Object>>) record.get("subjectList"))
            if (Store.same(s.get("subjectId"), planId)) return s;
        throw new AssertionError("no subject for plan " + planId);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> first(Map<String, Object> subject, String list) {
        return ((List<Map<String, Object>>) subject.get(list)).get(0);
    }

    @Test
    public void anInspectionRunsEachPlansFormAndSubmitsThemAllWithPhotos() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        Gps gcj = MapUtil.INSTANCE.bd09_To_Gcj02_New(30.2501, 120.1702); // at channel 1
        fix.setLatitude(gcj.getWgLat());
        fix.setLongitude(gcj.getWgLon());
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        CheckReportCustomerInfoActivity info = open(CheckReportCustomerInfoActivity.class, new Intent().putExtra("customer", channel(1)));
        info.findViewById(R.id.bt_start_visit).performClick();
        awaitCalls();
        CheckReportPlanActivity plan = enter(info, CheckReportPlanActivity.class);
        RecyclerView plans = plan.findViewById(R.id.recyclerView_visit_list);
        assertEquals(4, plans.getAdapter().getItemCount());
        plan.onBackPressed();
        assertEquals("请结束检查", ShadowToast.getTextOfLatestToast());

        // C5 → C4: the promoter on duty, ticked and photographed.
        tapRow(plans, 0);
        awaitCalls();
        CheckReportPromotersSelectActivity promoters = enter(plan, CheckReportPromotersSelectActivity.class);
        assertEquals(2, promoters.getAdapterLocal().getItemCount());
        tapRow(promoters.getRecyclerView(), 0);
        CheckReportPlanDetailActivity duty = follow(promoters, CheckReportPlanDetailActivity.class);
        check(duty, "11").performClick();
        duty.getCamera().getFileList().add(photo());
        report(duty);
        back(promoters, duty);
        done(plan, promoters);

        // C6: two tabs, the second one's row left unticked and photographed.
        tapRow(plans, 1);
        awaitCalls();
        CheckReportPlanViewPageActivity tabs = follow(plan, CheckReportPlanViewPageActivity.class);
        assertEquals("端架", text(tabs, R.id.tab_report_sale));
        assertEquals("海报", text(tabs, R.id.tab_report_inventory));
        check(tabs, "211").performClick();
        tabs.getFragmentList().get(1).getCamera().getFileList().add(photo());
        report(tabs);
        back(plan, tabs);

        // C7: overdue goods found; two goods added through the picker, one counted twice.
        tapRow(plans, 2);
        awaitCalls();
        CheckReportDatePlanlActivity date = enter(plan, CheckReportDatePlanlActivity.class);
        date.findViewById(R.id.cb_check_report_date).performClick();
        date.findViewById(R.id.bt_checkreport_add_good).performClick();
        SalesGoodsListActivity goods = follow(date, SalesGoodsListActivity.class);
        RecyclerView goodsRows = goods.findViewById(R.id.recyclerView);
        tapRow(goodsRows, 0);
        tapRow(goodsRows, 1);
        // goods checked and then hidden by the search are still returned
        ((EditText) goods.findViewById(R.id.et_search)).setText("橙汁");
        report(goods);
        back(date, goods);
        assertEquals("2", text(date, R.id.check_report_plan_date_items));
        RecyclerView dated = date.findViewById(R.id.recyclerView);
        row(dated, 0).findViewById(R.id.iv_goods_add).performClick();
        row(dated, 1).findViewById(R.id.iv_goods_add).performClick();
        row(dated, 1).findViewById(R.id.iv_goods_add).performClick();
        report(date);
        done(plan, date);

        // C4: the stock checklist.
        tapRow(plans, 3);
        awaitCalls();
        CheckReportPlanDetailActivity stock = follow(plan, CheckReportPlanDetailActivity.class);
        check(stock, "40").performClick();
        check(stock, "42").performClick();
        ((TextView) line(stock, "41", BillKt.ID_BILL_LINE_TEXT)).setText("12");
        report(stock);
        back(plan, stock);

        int before = Store.table("check_records").size();
        plan.findViewById(R.id.bt_end_visit).performClick();
        awaitCalls();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());
        assertEquals(before + 1, Store.table("check_records").size());
        Map<String, Object> record = Store.table("check_records").get(before);
        assertTrue(Store.same(record.get("channelId"), 1));
        assertEquals(4, ((List<?>) record.get("subjectList")).size());

        Map<String, Object> onDuty = subject(record, 1);
        assertTrue(Store.same(onDuty.get("targetId"), 31));
        assertEquals("是", first(onDuty, "inspectionItemList").get("reportDataStr"));
        assertTrue(String.valueOf(onDuty.get("images")).startsWith("/files/"));

        Map<String, Object> display = subject(record, 2);
        assertEquals("端架", display.get("inspectionItemListStr"));
        assertEquals("端架陈列", first(display, "inspectionItemList").get("itemName"));
        assertEquals("海报张贴", first(display, "inspectionGoodsList").get("goodsName"));
        assertEquals("否", first(display, "inspectionGoodsList").get("reportDataStr"));
        assertTrue(Store.same(display.get("reachStandard"), 0));
        assertTrue(String.valueOf(display.get("imagesGoods")).startsWith("/files/"));

        Map<String, Object> overdue = subject(record, 3);
        assertTrue(Store.same(overdue.get("overdueGoods"), 1));
        assertEquals(Store.find("goods", "goodsId", 1).get("goodsName"), first(overdue, "inspectionGoodsList").get("goodsName"));
        assertEquals(List.of("1", "2"), ((List<Map<String, Object>>) overdue.get("inspectionGoodsList")).stream().map(g -> String.valueOf(g.get("reportData"))).toList());

        Map<String, Object> stockCheck = subject(record, 4);
        assertTrue(Store.same(stockCheck.get("reachStandard"), 1)); // open, 12 ≥ 10, tidy, 0 < 1 broken

        // In the history the promoter check names the promoter checked and opens to the phone.
        CheckReportRecordListActivity records = open(CheckReportRecordListActivity.class, null);
        tapRow(records.getRecyclerView(), 0);
        CheckReportRecordPlanActivity history = follow(records, CheckReportRecordPlanActivity.class);
        tapRow(history.findViewById(R.id.recyclerView_visit_list), 0);
        CheckReportRecordPromotersSelectActivity checked = follow(history, CheckReportRecordPromotersSelectActivity.class);
        assertEquals("陈小红", ((TextView) row(checked.findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_title)).getText().toString());
        tapRow(checked.findViewById(R.id.recyclerView), 0);
        CheckReportRecordDetailActivity promoter = follow(checked, CheckReportRecordDetailActivity.class);
        assertTrue(hinted(promoter.getWindow().getDecorView(), "13900000031")); // the form shows its values as hints
    }

    @Test
    public void theChecklistsGateRowHoldsTheOthersAndTheCountersFollowEachSymbol() throws Exception {
        CheckReportPlanActivity plan = open(CheckReportPlanActivity.class, new Intent().putExtra("channel", channel(2)));
        tapRow(plan.findViewById(R.id.recyclerView_visit_list), 3); // 库存检查: gate 门店营业, stock ≥ 10, tidy, broken < 1
        awaitCalls();
        CheckReportPlanDetailActivity form = follow(plan, CheckReportPlanDetailActivity.class);
        TextView stock = line(form, "41", BillKt.ID_BILL_LINE_TEXT), broken = line(form, "43", BillKt.ID_BILL_LINE_TEXT);
        assertEquals("4", text(form, R.id.check_report_items));
        assertEquals("1", text(form, R.id.check_report_reach_standard_items)); // broken 0 < 1
        assertFalse(check(form, "42").isEnabled());
        check(form, "42").performClick();
        assertFalse(check(form, "42").isChecked());

        check(form, "40").performClick();
        check(form, "42").performClick();
        assertTrue(check(form, "42").isChecked());
        assertEquals("3", text(form, R.id.check_report_reach_standard_items));
        stock.setText("9");
        assertEquals("3", text(form, R.id.check_report_reach_standard_items));
        stock.setText("10");
        assertEquals("4", text(form, R.id.check_report_reach_standard_items));
        broken.setText("1");
        assertEquals("3", text(form, R.id.check_report_reach_standard_items));

        check(form, "40").performClick();
        assertFalse(check(form, "42").isChecked());
        assertEquals("1", text(form, R.id.check_report_reach_standard_items)); // only stock 10 ≥ 10
    }

    @Test
    public void aReopenedDateCheckKeepsItsGoodsAddsMoreAndStaysOneReport() throws Exception {
        CheckReportPlanActivity plan = open(CheckReportPlanActivity.class, new Intent().putExtra("channel", channel(2)));
        RecyclerView plans = plan.findViewById(R.id.recyclerView_visit_list);
        for (int round = 0; round < 2; round++) {
            tapRow(plans, 2);
            awaitCalls();
            CheckReportDatePlanlActivity date = enter(plan, CheckReportDatePlanlActivity.class);
            if (round == 0) date.findViewById(R.id.cb_check_report_date).performClick();
            else assertTrue(((CheckBox) date.findViewById(R.id.cb_check_report_date)).isChecked());
            assertEquals(String.valueOf(round), text(date, R.id.check_report_plan_date_items));
            date.findViewById(R.id.bt_checkreport_add_good).performClick();
            SalesGoodsListActivity goods = follow(date, SalesGoodsListActivity.class);
            tapRow(goods.findViewById(R.id.recyclerView), round);
            report(goods);
            back(date, goods);
            assertEquals(String.valueOf(round + 1), text(date, R.id.check_report_plan_date_items));
            report(date);
            done(plan, date);
        }
        plan.findViewById(R.id.bt_end_visit).performClick();
        awaitCalls();
        List<Map<String, Object>> records = Store.table("check_records");
        Map<String, Object> record = records.get(records.size() - 1);
        assertEquals(1, ((List<?>) record.get("subjectList")).size());
        assertEquals(2, ((List<?>) subject(record, 3).get("inspectionGoodsList")).size());
    }
}
