package com.dordanix.yuerduo.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.Inspection.InspectCustomerListActivity;
import com.dordanix.yuerduo.activity.Inspection.InspectIndexActivity;
import com.dordanix.yuerduo.activity.Inspection.InspectLineIndexActivity;
import com.dordanix.yuerduo.activity.Inspection.InspectMapActivity;
import com.dordanix.yuerduo.activity.Inspection.InspectRecordListActivity;
import com.dordanix.yuerduo.activity.Inspection.InspectStoreInfoActivity;
import com.dordanix.yuerduo.activity.visit.VisitDetailNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class InspectionTest extends BaseServerTest {
    private static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        awaitCalls();
        return activity;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    private static View row(RecyclerView list, int pos) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        int offset = list instanceof com.dorbeza.draggablerecyclerview.DraggableRecyclerView
                ? ((com.dorbeza.draggablerecyclerview.DraggableRecyclerView) list).getHeaderViews().size() : 0;
        return list.findViewHolderForAdapterPosition(pos + offset).itemView;
    }

    /** GPS on, with a fix inside the seeded inspection area (GCJ-02, as AMap reports). */
    private static void giveFix() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.29);
        fix.setLongitude(120.13);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void facilityDashboardShowsCoverageAndItsThreeEntries() throws Exception {
        signIn();
        InspectIndexActivity a = open(InspectIndexActivity.class, new Intent().putExtra("title", "设施巡检"));
        assertEquals("设施巡检", text(a, R.id.topBar_title));
        assertTrue(text(a, R.id.tv_date_visit_plan).matches("\\d+ / \\d+"));
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void lineDashboardCountsPatrolledLines() throws Exception {
        signIn();
        Map<String, Object> patrol = new LinkedHashMap<>();
        patrol.put("staffId", 1);
        patrol.put("lineId", 1);
        patrol.put("createTime", System.currentTimeMillis());
        Store.insert("patrols", patrol);
        InspectLineIndexActivity a = open(InspectLineIndexActivity.class, new Intent());
        int lines = Store.table("lines").size();
        assertEquals("线路巡检", text(a, R.id.topBar_title));
        assertEquals("1 / " + lines, text(a, R.id.tv_date_visit_quota));
        assertEquals(String.valueOf(lines), text(a, R.id.tv_month_visit_quota));
        assertEquals(100 / lines, a.getValue());
    }

    @Test
    public void plannedListOffersToResumeAnInterruptedRecordInPlanMode() throws Exception {
        signIn();
        giveFix();
        Map<String, Object> saved = new LinkedHashMap<>();
        saved.put("startTime", System.currentTimeMillis());
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("channelId", "101");
        params.put("saveData", new com.google.gson.Gson().toJson(saved));
        com.dordanix.yuerduo.net.HttpCall.INSTANCE.request(RuntimeEnvironment.getApplication(),
                com.dordanix.yuerduo.constant.URLConstant.INSTANCE.getSAVE_VISIT_INTERRUPT_DATA(), params,
                new com.dordanix.yuerduo.net.GsonHttpCallback<Object>() {});
        awaitCalls();
        InspectCustomerListActivity a = open(InspectCustomerListActivity.class, new Intent().putExtra("title", "计划巡检"));
        awaitCalls();
        assertEquals("城东基站", ((TextView) row(a.getRecyclerView(), 0).findViewById(R.id.tv_title)).getText().toString());
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是"));
        ShadowLooper.idleMainLooper();
        Intent resume = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(VisitDetailNewActivity.class.getName(), resume.getComponent().getClassName());
        assertTrue(resume.getBooleanExtra("isPlan", false));
        assertEquals("2", resume.getStringExtra("roleType"));
    }

    @Test
    public void noInterruptedRecordNoPrompt() throws Exception {
        signIn();
        Store.table("visit_interrupts").clear();
        ShadowDialog.reset();
        open(InspectCustomerListActivity.class, new Intent());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void recordListShowsOnlyInspectionsAndOpensTheDetail() throws Exception {
        signIn();
        InspectRecordListActivity list = open(InspectRecordListActivity.class, new Intent().putExtra("title", "巡检历史").putExtra("roleType", "2"));
        RecyclerView rv = list.getRecyclerView();
        long inspections = Store.where("visits", "staffId", 1).stream().filter(v -> "2".equals(v.get("roleType"))).count();
        assertEquals(inspections, list.getAdapterLocal().getDataList().size());
        View item = row(rv, (int) inspections - 1);
        assertEquals("城西机房", ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
        item.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        InspectStoreInfoActivity info = open(InspectStoreInfoActivity.class, next);
        assertEquals("巡检历史", text(info, R.id.topBar_title));
        assertEquals("城西机房", text(info, R.id.label1));
        assertEquals("未审核", text(info, R.id.label12));
    }

    @Test
    public void inspectionMapUploadsEachFixAsATrackPoint() throws Exception {
        signIn();
        giveFix();
        int before = Store.table("locations").size();
        InspectMapActivity a = open(InspectMapActivity.class, new Intent().putExtra("title", "巡检"));
        ShadowLooper.idleMainLooper();
        awaitCalls();
        List<Map<String, Object>> rows = Store.table("locations");
        assertEquals(before + 1, rows.size());
        assertEquals("11", rows.get(rows.size() - 1).get("operType"));
        a.findViewById(R.id.topBar_back).performClick();
        assertFalse(a.isFinishing());
    }
}
