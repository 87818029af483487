package com.dordanix.yuerduo.patrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.facility.PatrolSectionInfoActivity;
import com.dordanix.yuerduo.activity.facility.PatrolSectionListActivity;
import com.dordanix.yuerduo.activity.facility.PatrolSectionMapActivity;
import com.dordanix.yuerduo.activity.facility.PatrolSectionPlanListActivity;
import com.dordanix.yuerduo.bean.PatrolSectionBean;
import com.dordanix.yuerduo.util.Gps;
import com.dordanix.yuerduo.util.MapUtil;

import java.time.Duration;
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

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class PatrolTest extends BaseServerTest {
    @Before
    public void signInFirst() throws Exception {
        signIn();
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) view.performClick();
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
    }

    private static Map<String, Object> lastPatrol() {
        return Store.table("patrols").get(Store.table("patrols").size() - 1);
    }

    /** A line is opened from the list, a patrol started on the map and ended below target. */
    @Test
    public void startsAndEndsAPatrol() throws Exception {
        PatrolSectionListActivity list = Robolectric.buildActivity(PatrolSectionListActivity.class).setup().get();
        awaitCalls();
        assertEquals(2, list.getAdapterLocal().getItemCount());
        PatrolSectionPlanListActivity plan = Robolectric.buildActivity(PatrolSectionPlanListActivity.class).setup().get();
        awaitCalls();
        assertEquals(1, plan.getAdapterLocal().getItemCount());
        PatrolSectionBean line = list.getAdapterLocal().getDataList().get(0);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), PatrolSectionInfoActivity.class).putExtra("customer", line);
        PatrolSectionInfoActivity info = Robolectric.buildActivity(PatrolSectionInfoActivity.class, open).setup().get();
        awaitCalls();
        assertEquals("1", ((TextView) info.findViewById(R.id.tv_inspection_point)).getText().toString());
        info.findViewById(R.id.bt_start_visit).performClick();
        Intent start = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(PatrolSectionMapActivity.class.getName(), start.getComponent().getClassName());

        PatrolSectionMapActivity map = Robolectric.buildActivity(PatrolSectionMapActivity.class, start).setup().get();
        awaitCalls();
        assertEquals(1, ((Number) lastPatrol().get("overState")).intValue());
        map.findViewById(R.id.topBar_right_button).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "结束");
        awaitCalls();
        assertEquals("巡检结束", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals(2, ((Number) lastPatrol().get("overState")).intValue());
    }

    /** A fix at the line's station reaches it; the patrol stores it and, at full coverage, ends itself. */
    @Test
    public void reachingTheStationEndsThePatrol() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        Gps gcj = MapUtil.INSTANCE.bd09_To_Gcj02_New(30.2801, 120.1302); // station 1 (stored in Baidu coordinates)
        fix.setLatitude(gcj.getWgLat());
        fix.setLongitude(gcj.getWgLon());
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location")).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        PatrolSectionListActivity list = Robolectric.buildActivity(PatrolSectionListActivity.class).setup().get();
        awaitCalls();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PatrolSectionInfoActivity.class).putExtra("customer", list.getAdapterLocal().getDataList().get(0));
        PatrolSectionInfoActivity info = Robolectric.buildActivity(PatrolSectionInfoActivity.class, open).setup().get();
        awaitCalls();
        info.findViewById(R.id.bt_start_visit).performClick();
        PatrolSectionMapActivity map = Robolectric.buildActivity(PatrolSectionMapActivity.class, shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        awaitCalls();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the next fix, once the patrol has started
        awaitCalls();
        assertEquals("覆盖率：100%", ((TextView) map.findViewById(R.id.tv_coverage)).getText().toString());
        assertEquals("1", String.valueOf(((Map<?, ?>) ((List<?>) lastPatrol().get("childList")).get(0)).get("stationIds")));
        assertEquals(2, ((Number) lastPatrol().get("overState")).intValue());
    }

    /** An unfinished patrol is offered on the list and can be ended there. */
    @Test
    public void endsAnUnfinishedPatrolFromTheList() throws Exception {
        PatrolSectionListActivity first = Robolectric.buildActivity(PatrolSectionListActivity.class).setup().get();
        awaitCalls();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PatrolSectionInfoActivity.class)
                .putExtra("customer", first.getAdapterLocal().getDataList().get(0));
        PatrolSectionInfoActivity info = Robolectric.buildActivity(PatrolSectionInfoActivity.class, open).setup().get();
        awaitCalls();
        info.findViewById(R.id.bt_start_visit).performClick();
        Robolectric.buildActivity(PatrolSectionMapActivity.class, shadowOf(info).getNextStartedActivityForResult().intent).setup();
        awaitCalls();
        Object saveId = lastPatrol().get("id");

        Robolectric.buildActivity(PatrolSectionListActivity.class).setup();
        awaitCalls();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "结束");
        awaitCalls();
        assertEquals("历史巡线已结束", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((Number) Store.find("patrols", "id", saveId).get("overState")).intValue());
    }
}
