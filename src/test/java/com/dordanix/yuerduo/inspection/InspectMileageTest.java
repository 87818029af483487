package com.dordanix.yuerduo.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.Inspection.InspectMileageActivity;
import com.dordanix.yuerduo.activity.Inspection.InspectMileageRandomActivity;
import com.dordanix.yuerduo.activity.Inspection.InspectMileageRandomFragment;
import com.dordanix.yuerduo.activity.Inspection.InspectTabActivity;
import com.dordanix.yuerduo.util.Gps;
import com.dordanix.yuerduo.util.MapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class InspectMileageTest extends BaseServerTest {
    /** GPS on, standing at facility 101 (seeded in BD-09; AMap reports GCJ-02). */
    private static void standAtFacility101() {
        Map<String, Object> f = Store.find("facilities", "channelid", 101);
        Gps gcj = MapUtil.INSTANCE.bd09_To_Gcj02(((Number) f.get("lat")).doubleValue(), ((Number) f.get("lon")).doubleValue());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(gcj.getWgLat());
        fix.setLongitude(gcj.getWgLon());
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static long inspectionsOf101() {
        return Store.where("visits", "channelId", 101).stream().filter(v -> "2".equals(v.get("roleType"))).count();
    }

    @Test
    public void mileageShowsTodaysRouteAndAddsFixesInsideTheArea() throws Exception {
        signIn();
        standAtFacility101();
        int before = Store.table("locations").size();
        InspectMileageActivity a = Robolectric.buildActivity(InspectMileageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InspectMileageActivity.class).putExtra("title", "巡检里程")).setup().get();
        awaitCalls();
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        awaitCalls();
        assertTrue(Store.table("locations").size() > before);
        assertTrue(((TextView) a.findViewById(R.id.tv_mileages)).getText().toString().matches("里程：\\d+\\.\\d\\d/.*千米"));
        assertTrue(((TextView) a.findViewById(R.id.tv_duration)).getText().toString().startsWith("时长："));
    }

    @Test
    public void aFixInsideTheFirstOfTwoSeparateAreasIsUploaded() throws Exception {
        // with a second area further east, a fix inside the first area still counts as inside
        Map<String, Object> east = new HashMap<>(Map.of("id", 2, "areaId", 2, "name", "东部巡检区", "points", List.of(
                Map.of("lat", 30.27, "lon", 120.30), Map.of("lat", 30.27, "lon", 120.34),
                Map.of("lat", 30.32, "lon", 120.34), Map.of("lat", 30.32, "lon", 120.30))));
        Store.table("inspect_tables").add(east);
        try {
            signIn();
            standAtFacility101();
            int before = Store.table("locations").size();
            Robolectric.buildActivity(InspectMileageActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), InspectMileageActivity.class).putExtra("title", "巡检里程")).setup();
            awaitCalls();
            ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
            awaitCalls();
            assertTrue(Store.table("locations").size() > before);
        } finally {
            Store.table("inspect_tables").remove(east);
        }
    }

    @Test
    public void freeInspectionChecksInAtAFacilityOnlyWhileRunning() throws Exception {
        signIn();
        standAtFacility101();
        long before = inspectionsOf101();
        InspectMileageRandomActivity a = Robolectric.buildActivity(InspectMileageRandomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InspectMileageRandomActivity.class)).setup().get();
        awaitCalls();
        assertEquals(before, inspectionsOf101());
        a.findViewById(R.id.lin_start_stop).performClick();
        awaitCalls();
        assertEquals("结束巡检", ((TextView) a.findViewById(R.id.tv_start_stop)).getText().toString());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        awaitCalls();
        assertEquals(before + 1, inspectionsOf101());
        a.findViewById(R.id.topBar_back).performClick();
        assertFalse(a.isFinishing());
    }

    @Test
    public void freeInspectionTabRunsInItsHost() throws Exception {
        signIn();
        standAtFacility101();
        long before = inspectionsOf101();
        InspectTabActivity host = Robolectric.buildActivity(InspectTabActivity.class).setup().get();
        awaitCalls();
        assertEquals("自由巡检", ((TextView) host.findViewById(R.id.topBar_title)).getText().toString());
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.inspect_tab_container) instanceof InspectMileageRandomFragment);
        host.findViewById(R.id.lin_start_stop).performClick();
        awaitCalls();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        awaitCalls();
        assertEquals(before + 1, inspectionsOf101());
    }
}
