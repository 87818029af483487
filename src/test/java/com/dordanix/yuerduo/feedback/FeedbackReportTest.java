package com.dordanix.yuerduo.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.common.CommonListActivity;
import com.dordanix.yuerduo.activity.facility.InspectionAmapActivity;
import com.dordanix.yuerduo.activity.infofeedback.InfoFeedbackAddActivity;
import com.dordanix.yuerduo.activity.infofeedback.InfoFeedbackListActivity;
import com.dordanix.yuerduo.activity.infofeedback.InfoFeedbackManageListActivity;
import com.dordanix.yuerduo.activity.infofeedback.InfofeedbackDetailActivity;
import com.dordanix.yuerduo.activity.infofeedback.InfofeedbackManageDetailActivity;
import com.dordanix.yuerduo.activity.infofeedback.MapActivity;
import com.dordanix.yuerduo.activity.workReport.WorkReportAddActivity;
import com.dordanix.yuerduo.activity.workReport.WorkReportListActivity;
import com.dordanix.yuerduo.activity.workReport.WorkReportManageListActivity;
import com.dordanix.yuerduo.extention.anko.BillKt;
import com.dordanix.yuerduo.extention.bill.SimpleBillDataSelectActivity;
import com.dordanix.yuerduo.widget.BillLineX;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Submit an info feedback / work report, browse own ones with filters, detail and map, manage all.
@RunWith(RobolectricTestRunner.class)
public class FeedbackReportTest extends BaseServerTest {
    @Before
    public void signInWithFix() throws Exception {
        signIn();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.92);
        fix.setLongitude(116.41);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        awaitCalls();
        return activity;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Taps the filter panel's 筛选 (not the floating button of the same text). */
    private static void applyFilter(View view) {
        if (view instanceof TextView && "筛选".contentEquals(((TextView) view).getText()) && view.getId() != R.id.fab) view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) applyFilter(((ViewGroup) view).getChildAt(i));
    }

    /** Lays the list out and taps the row showing title. */
    private static void tapRow(CommonListActivity<?> list, String title) {
        View rv = list.getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        assertTrue(clickText(rv, title) || rowParent(rv, title));
    }

    private static boolean rowParent(View view, String title) {
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            TextView t = child.findViewById(R.id.tv_title);
            if (t != null && title.contentEquals(t.getText()) && child.hasOnClickListeners()) return child.performClick();
            if (rowParent(child, title)) return true;
        }
        return false;
    }

    private static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = server.Store.table(table);
        return rows.get(rows.size() - 1);
    }

    @Test
    public void submitInfoFeedbackWithTypePhotoMemoAndPlace() throws Exception {
        InfoFeedbackAddActivity add = open(InfoFeedbackAddActivity.class, new Intent().putExtra("title", "信息反馈"));
        await(() -> add.getLat() != -1.0);
        add.getTvType().performClick();
        SimpleBillDataSelectActivity types = follow(add, SimpleBillDataSelectActivity.class);
        ListView typeList = findList(types.getWindow().getDecorView());
        typeList.performItemClick(null, 1, 1);
        shadowOf(add).receiveResult(new Intent(add, SimpleBillDataSelectActivity.class), shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        add.getTvTitle().setText("竞品促销");
        add.getTvContent().setText("西街门店竞品买二送一");
        add.getTvImageContent().setText("门头照");
        add.getTvMap().performClick();
        Intent map = shadowOf(add).getNextStartedActivity();
        assertEquals(InspectionAmapActivity.class.getName(), map.getComponent().getClassName());
        shadowOf(add).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("amap", "北京市东城区王府井大街1号")
                .putExtra("lat", 39.93).putExtra("lon", 116.42).putExtra("address", "王府井大街1号")
                .putExtra("province", "北京市").putExtra("city", "北京市").putExtra("district", "东城区"));
        clickText(add.getWindow().getDecorView(), "提交");
        awaitCalls();

        Map<String, Object> row = last("info_feedbacks");
        assertEquals("竞品促销", row.get("title"));
        assertEquals("竞品动态", row.get("type"));
        assertEquals("门头照", row.get("photoMemo"));
        assertEquals("王府井大街1号", row.get("locationDetails"));
        assertEquals(39.93, (Double) row.get("lat"), 1e-6);
        assertEquals("张三", row.get("creator"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void myFeedbackFiltersByKeywordAndOpensDetailAndMap() throws Exception {
        InfoFeedbackListActivity list = open(InfoFeedbackListActivity.class, new Intent().putExtra("title", "我的反馈"));
        for (Object bean : list.getAdapterLocal().getDataList())
            assertEquals("张三", ((com.dordanix.yuerduo.bean.InfoFeedbackBean) bean).creator);
        ((EditText) list.findViewById(R.id.et_key_words)).setText("降价");
        applyFilter(list.getWindow().getDecorView());
        awaitCalls();
        assertEquals(1, list.getAdapterLocal().getDataList().size());
        tapRow(list, "竞品降价");
        InfofeedbackDetailActivity detail = follow(list, InfofeedbackDetailActivity.class);
        assertEquals("我的反馈详情", ((TextView) detail.findViewById(R.id.topBar_title)).getText().toString());
        TextView location = detail.findViewById(R.id.tv_location);
        assertEquals("位置：北京市东城区东华门街道", location.getText().toString());
        location.performClick();
        MapActivity map = follow(detail, MapActivity.class);
        assertEquals(View.GONE, map.findViewById(R.id.map_icon).getVisibility());
    }

    @Test
    public void manageFeedbackFiltersByCreator() throws Exception {
        InfoFeedbackManageListActivity list = open(InfoFeedbackManageListActivity.class, new Intent().putExtra("title", "反馈管理"));
        assertTrue(list.getAdapterLocal().getDataList().size() >= 2);
        ((EditText) list.findViewById(R.id.et_creator)).setText("李四");
        applyFilter(list.getWindow().getDecorView());
        awaitCalls();
        assertEquals(1, list.getAdapterLocal().getDataList().size());
        tapRow(list, "送货延迟");
        InfofeedbackManageDetailActivity detail = follow(list, InfofeedbackManageDetailActivity.class);
        assertEquals("提交人：李四", ((TextView) detail.findViewById(R.id.tv_Name)).getText().toString());
    }

    @Test
    public void submitWorkReportThenSeeItInMyListAndInManagement() throws Exception {
        WorkReportAddActivity add = open(WorkReportAddActivity.class, new Intent().putExtra("title", "工作上报"));
        ViewGroup lines = (ViewGroup) ((ViewGroup) add.getWindow().getDecorView().findViewWithTag("bill_workReportBill")).getChildAt(0);
        for (int i = 0; i < lines.getChildCount(); i++) {
            BillLineX line = (BillLineX) lines.getChildAt(i);
            Object id = line.getDefine().get("id");
            if ("title".equals(id)) ((EditText) line.findViewById(BillKt.ID_BILL_LINE_TEXT)).setText("解放路");
            if ("content".equals(id)) ((EditText) line.findViewById(BillKt.ID_BILL_LINE_TEXT)).setText("解放路积水");
            if ("type".equals(id)) {
                line.findViewById(BillKt.ID_BILL_LINE_SELECT).performClick();
                clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "路况上报");
            }
        }
        clickText(add.getWindow().getDecorView(), "提交");
        awaitCalls();
        Map<String, Object> row = last("work_reports");
        assertEquals("解放路", row.get("title"));
        assertEquals("路况上报", row.get("type"));
        assertTrue(row.get("location").toString().contains("\"lat\""));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        WorkReportListActivity mine = open(WorkReportListActivity.class, new Intent().putExtra("title", "我的上报"));
        assertEquals("解放路", ((com.dordanix.yuerduo.bean.WorkReportBean) mine.getAdapterLocal().getDataList().get(0)).title);
        WorkReportManageListActivity all = open(WorkReportManageListActivity.class, new Intent().putExtra("title", "工作管理"));
        ((EditText) all.findViewById(R.id.et_creator)).setText("李四");
        applyFilter(all.getWindow().getDecorView());
        awaitCalls();
        assertEquals("周报", ((com.dordanix.yuerduo.bean.WorkReportBean) all.getAdapterLocal().getDataList().get(0)).title);
        assertEquals(1, all.getAdapterLocal().getDataList().size());
    }

    @Test
    public void formPostWithoutTypeIsRefused() throws Exception {
        InfoFeedbackAddActivity add = open(InfoFeedbackAddActivity.class, new Intent().putExtra("title", "信息反馈"));
        add.getTvTitle().setText("无类型");
        int before = server.Store.table("info_feedbacks").size();
        clickText(add.getWindow().getDecorView(), "提交");
        awaitCalls();
        assertEquals(" 请输入类型", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.Store.table("info_feedbacks").size());
    }
}
