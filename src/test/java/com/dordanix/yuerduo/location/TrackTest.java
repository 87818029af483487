package com.dordanix.yuerduo.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordanix.yuerduo.activity.location.TrackDisplayActivity;
import com.dordanix.yuerduo.activity.location.TrackPlayBackActivity;
import com.dordanix.yuerduo.activity.location.TrackStaffChooseActivity;
import com.dordanix.yuerduo.activity.main.MainActivity;
import com.dordanix.yuerduo.activity.visit.ChannelAutoVisitActivity;
import com.dordanix.yuerduo.service.AutoLocationReportService;
import java.text.SimpleDateFormat;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.location.TrackDisplayMapActivity;
import com.dordanix.yuerduo.activity.location.TrackUserSelectActivity;
import com.dordanix.yuerduo.activity.location.UploadLocationActivity;
import com.dordanix.yuerduo.activity.visit.OutAreaRecordListActivity;
import com.dordanix.yuerduo.activity.visit.OutAreaRecordListAdapter;
import com.dordanix.yuerduo.bean.OutAreaRecordBean;
import com.dordanix.yuerduo.fragment.contacts.SortModel;
import com.dordanix.yuerduo.MyApplication;
import com.dorbeza.draggablerecyclerview.DraggableRecyclerView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class TrackTest extends BaseServerTest {
    private static <T extends Activity> T open(Class<T> c) throws Exception {
        T a = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
        awaitCalls();
        return a;
    }

    private static void giveFix(double lat, double lon) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** One location cycle of the background job, started as MainActivity starts it. */
    private static void locationCycle(IntentServiceController<AutoLocationReportService> service) throws Exception {
        service.handleIntent();
        awaitCalls();
    }

    private static IntentServiceController<AutoLocationReportService> locationService() {
        Intent send = new Intent(RuntimeEnvironment.getApplication(), AutoLocationReportService.class)
                .setAction(AutoLocationReportService.Companion.getACTION_SEND_LOC());
        return Robolectric.buildIntentService(AutoLocationReportService.class, send).create();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void uploadLocationStoresTheCurrentFix() throws Exception {
        signIn();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.92);
        fix.setLongitude(116.41);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        int before = Store.table("locations").size();
        UploadLocationActivity a = open(UploadLocationActivity.class);
        a.findViewById(R.id.btn_upload_location).performClick();
        awaitCalls();
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        Map<String, Object> row = Store.table("locations").get(before);
        assertEquals("4", row.get("operType"));
        assertTrue(Store.same(row.get("staffId"), 1));
    }

    @Test
    public void pickStaffFiltersByNameAndReturnsTheChoice() throws Exception {
        signIn();
        TrackUserSelectActivity a = open(TrackUserSelectActivity.class);
        ListView list = a.findViewById(R.id.lv_sort);
        assertEquals(Store.where("users", "storeId", 1).size(), list.getAdapter().getCount());
        ((EditText) a.findViewById(R.id.et_search)).setText("李四");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("李四", ((SortModel) shadowOf(a).getResultIntent().getSerializableExtra("data")).getStaffName());
    }

    @Test
    public void outAreaAlertOpensTheTrackAndMarksItRead() throws Exception {
        signIn();
        OutAreaRecordListActivity a = open(OutAreaRecordListActivity.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        assertEquals(Store.where("out_area_infos", "storeId", 1).size(), a.getAdapterLocal().getItemCount()); // only the caller's store
        java.util.List<OutAreaRecordBean> rows = ((OutAreaRecordListAdapter) a.getAdapterLocal()).getDataList();
        int entered = -1, left = -1;
        for (int i = 0; i < rows.size(); i++) { if (rows.get(i).id == 2) entered = i; if (rows.get(i).id == 1) left = i; }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        int h = ((DraggableRecyclerView) rv).getHeaderViews().size();
        rv.getChildAt(h + entered).performClick(); // entered at 11:40, no fixes after that on that day
        awaitCalls();
        assertEquals("没有查询到轨迹信息", ShadowToast.getTextOfLatestToast());
        rv.getChildAt(h + left).performClick(); // left the area at 10:15, two fixes follow
        awaitCalls();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(TrackDisplayMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(2, ((MyApplication) a.getApplication()).getTrackBeanList().size());
        Robolectric.buildActivity(TrackDisplayMapActivity.class, map).setup();
        awaitCalls();
        assertEquals(1, ((Number) Store.find("out_area_infos", "id", 1).get("readState")).intValue());
        assertEquals(0, ((Number) Store.find("out_area_infos", "id", 2).get("readState")).intValue());
    }

    /** Jobs 18 and 19: the staff member from the A–Z list, a date range, then the track on the map and as a list. */
    @Test
    public void playbackShowsTheChosenStaffsTrack() throws Exception {
        signIn();
        TrackPlayBackActivity a = open(TrackPlayBackActivity.class);
        a.findViewById(R.id.layout_store_name).performClick();
        ShadowActivity.IntentForResult toChooser = shadowOf(a).getNextStartedActivityForResult();
        TrackStaffChooseActivity chooser = Robolectric.buildActivity(TrackStaffChooseActivity.class, toChooser.intent).setup().get();
        ShadowActivity.IntentForResult toPick = shadowOf(chooser).getNextStartedActivityForResult();
        TrackUserSelectActivity pick = Robolectric.buildActivity(TrackUserSelectActivity.class, toPick.intent).setup().get();
        awaitCalls();
        ((EditText) pick.findViewById(R.id.et_search)).setText("李四");
        ((ListView) pick.findViewById(R.id.lv_sort)).performItemClick(null, 0, 0);
        shadowOf(chooser).receiveResult(toPick.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertTrue(chooser.isFinishing());
        shadowOf(a).receiveResult(toChooser.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("李四", ((TextView) a.findViewById(R.id.tv_storeName)).getText().toString());

        a.findViewById(R.id.btnSubmit).performClick();
        awaitCalls();
        assertEquals("没有查询到轨迹信息", ShadowToast.getTextOfLatestToast()); // nothing today

        a.findViewById(R.id.layout_track_start_date).performClick();
        a.pvTime.setTime(new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-02"));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        a.findViewById(R.id.btnSubmit).performClick();
        awaitCalls();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(TrackDisplayMapActivity.class.getName(), map.getComponent().getClassName());
        TrackDisplayMapActivity mapScreen = Robolectric.buildActivity(TrackDisplayMapActivity.class, map).setup().get();
        assertEquals(Store.where("locations", "staffId", 2).size(), mapScreen.getTrackList().size());
        mapScreen.findViewById(R.id.topBar_right_button).performClick();
        TrackDisplayActivity list = Robolectric.buildActivity(TrackDisplayActivity.class, shadowOf(mapScreen).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(Store.where("locations", "staffId", 2).size(), rows.getAdapter().getItemCount());
    }

    /** The background job: each cycle takes a fix; leaving the work area is sent as an alert and notified. */
    @Test
    public void serviceReportsLeavingTheWorkArea() throws Exception {
        signIn();
        Map<String, Object> strategy = Store.find("location_strategies", "storeId", 1);
        strategy.put("signStart", "00:00");
        strategy.put("signEnd", "24:00");
        strategy.put("automaticVisit", false);
        int alerts = Store.table("out_area_infos").size(), fixes = Store.table("locations").size();
        IntentServiceController<AutoLocationReportService> service = locationService();
        giveFix(30.25, 120.17); // inside the work area
        locationCycle(service);
        assertEquals(fixes + 1, Store.table("locations").size());
        locationCycle(service);
        assertEquals(alerts, Store.table("out_area_infos").size());

        giveFix(30.50, 120.50);
        locationCycle(service);
        assertEquals(alerts + 1, Store.table("out_area_infos").size());
        Map<String, Object> alert = Store.table("out_area_infos").get(alerts);
        assertEquals(1, ((Number) alert.get("type")).intValue());
        assertEquals("张三", alert.get("staffName"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("您已脱区", shadowOf(n).getContentText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Job 10: after a cycle of the background job, the map shows the work area, the channels and today's figures against the goals. */
    @Test
    public void autoVisitMapShowsTheDayAgainstTheGoals() throws Exception {
        signIn();
        Store.table("locations").removeIf(l -> Store.same(l.get("staffId"), 1)); // today's fixes of the other tests
        giveFix(30.25, 120.17);
        locationCycle(locationService());
        ChannelAutoVisitActivity map = open(ChannelAutoVisitActivity.class);
        assertEquals("时长：60/0分", ((TextView) map.findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("里程：5/0.00千米", ((TextView) map.findViewById(R.id.tv_mileages)).getText().toString());
        com.amap.api.maps2d.AMap aMap = ((com.amap.api.maps2d.MapView) map.findViewById(R.id.bmapView)).getMap();
        assertEquals(Store.where("customers", "storeId", 1).size() + 1, aMap.getMarkers().size()); // channels and me
        assertEquals(1, aMap.getCircles().size());
    }
}
