package com.dordanix.yuerduo.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.Inspection.InspectIndexActivity;
import com.dordanix.yuerduo.activity.visit.FacilityInspectionClockActivity;
import com.dordanix.yuerduo.activity.visit.FacilityInspectionInfoActivity;
import com.dordanix.yuerduo.activity.visit.FacilityInspectionListActivity;
import com.dordanix.yuerduo.activity.visit.FacilityInspectionSelectListActivity;
import com.dordanix.yuerduo.activity.visit.VisitDetailNewActivity;
import com.dordanix.yuerduo.bean.LocalVisitInfoBean;
import com.dordanix.yuerduo.constant.URLConstant;
import com.dordanix.yuerduo.net.GsonHttpCallback;
import com.dordanix.yuerduo.net.HttpCall;
import com.dordanix.yuerduo.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store;

// Facility inspection: from the facility list (direct report, range check, discarding a draft) and by clock-in.
@RunWith(RobolectricTestRunner.class)
public class FacilityInspectionTest extends VisitTestBase {
    /** The facility list as the home screen opens it. */
    private static FacilityInspectionListActivity facilityList() throws Exception {
        return open(FacilityInspectionListActivity.class, new Intent().putExtra("title", "设施巡检").putExtra("type", "jzjl").putExtra("roleType", "2"));
    }

    private static FacilityInspectionInfoActivity openFacility(FacilityInspectionListActivity list, String name) throws Exception {
        ((EditText) list.findViewById(R.id.et_search)).setText(name);
        row(list.getRecyclerView(), 0).performClick();
        return next(list, FacilityInspectionInfoActivity.class);
    }

    @Test
    public void aFacilityWithoutStrategyIsReportedDirectly() throws Exception {
        signIn();
        giveFix(30.29, 120.13);
        InspectIndexActivity before = open(InspectIndexActivity.class, new Intent().putExtra("title", "设施巡检"));
        int inspectedToday = Integer.parseInt(text(before, R.id.tv_date_visit_quota).split(" / ")[0]);
        int inspectedThisMonth = Integer.parseInt(text(before, R.id.tv_month_visit_finish));
        FacilityInspectionListActivity list = facilityList();
        FacilityInspectionInfoActivity info = openFacility(list, "江边");
        assertEquals("江边杆塔", text(info, R.id.label1));
        assertEquals("杆塔", text(info, R.id.tv_attributionsName));
        assertEquals("巡检上报", text(info, R.id.bt_start_visit));
        info.findViewById(R.id.bt_start_visit).performClick();
        awaitCalls();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        Map<String, Object> visit = last("visits");
        assertEquals(103, ((Number) visit.get("channelId")).intValue());
        assertEquals("2", visit.get("roleType"));

        // the inspection dashboard counts it for today and this month, of all the facilities
        InspectIndexActivity after = open(InspectIndexActivity.class, new Intent().putExtra("title", "设施巡检"));
        assertEquals((inspectedToday + 1) + " / " + Store.table("facilities").size(), text(after, R.id.tv_date_visit_quota));
        assertEquals(String.valueOf(inspectedThisMonth + 1), text(after, R.id.tv_month_visit_finish));
    }

    @Test
    public void aFacilityFarAwayCannotBeInspected() throws Exception {
        signIn();
        giveFix(31.5, 121.5);
        FacilityInspectionInfoActivity info = openFacility(facilityList(), "城东");
        int visits = Store.table("visits").size();
        info.findViewById(R.id.bt_start_visit).performClick();
        awaitCalls();
        assertEquals("距离设施超过300米", ShadowToast.getTextOfLatestToast());
        assertEquals(visits, Store.table("visits").size());
    }

    @Test
    public void discardingAnUnfinishedInspectionDropsTheDraftTheFormSaved() throws Exception {
        signIn();
        giveFix(30.29, 120.13);
        FacilityInspectionInfoActivity info = openFacility(facilityList(), "城西");
        info.findViewById(R.id.bt_start_visit).performClick();
        awaitCalls();
        VisitDetailNewActivity form = next(info, VisitDetailNewActivity.class);
        assertNotNull(PreferenceUtil.INSTANCE.find(form, "F2", LocalVisitInfoBean.class));
        HttpCall.INSTANCE.request(RuntimeEnvironment.getApplication(), URLConstant.INSTANCE.getSAVE_VISIT_INTERRUPT_DATA(),
                Map.of("channelId", "102", "saveData", "{\"channelId\":\"F2\"}"), new GsonHttpCallback<Object>() {});
        awaitCalls();

        facilityList();
        assertTrue(clickInDialog("否"));
        awaitCalls();
        assertNull(PreferenceUtil.INSTANCE.find(form, "F2", LocalVisitInfoBean.class));
        assertTrue(Store.table("visit_interrupts").isEmpty());
    }

    @Test
    public void clockInPicksAnotherFacilityAndEndsItsInspection() throws Exception {
        signIn();
        giveFix(30.2801, 120.1302);
        FacilityInspectionClockActivity clock = open(FacilityInspectionClockActivity.class, new Intent().putExtra("title", "打卡巡检"));
        assertEquals("城东基站", text(clock, R.id.tv_facility_name));
        clock.findViewById(R.id.tv_facility_name).performClick();
        FacilityInspectionSelectListActivity select = next(clock, FacilityInspectionSelectListActivity.class);
        ((EditText) select.findViewById(R.id.et_search)).setText("城西");
        row(select.getRecyclerView(), 0).performClick();
        giveBack(clock, select);
        assertEquals("城西机房", text(clock, R.id.tv_facility_name));
        assertEquals("温度正常", text(clock, R.id.visitPreSummary_Tv));
        // the last-visit button and summary row hidden for the first facility show again for one with a visit
        assertEquals(View.VISIBLE, clock.findViewById(R.id.bt_last_visit_info).getVisibility());
        assertEquals(View.VISIBLE, clock.findViewById(R.id.visitPreSummary_LL).getVisibility());

        clock.findViewById(R.id.bt_start_visit).performClick();
        awaitCalls();
        VisitDetailNewActivity form = next(clock, VisitDetailNewActivity.class);
        assertEquals("结束巡检", text(form, R.id.bt_end_visit));
        form.findViewById(R.id.bt_end_visit).performClick();
        awaitCalls();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> visit = last("visits");
        assertEquals(102, ((Number) visit.get("channelId")).intValue());
        assertEquals("2", visit.get("roleType"));
    }

    @Test
    public void clockInWithNoFacilitiesShowsNoneAndStaysOpen() throws Exception {
        signIn();
        giveFix(30.2801, 120.1302);
        List<Map<String, Object>> facilities = Store.table("facilities");
        List<Map<String, Object>> saved = new ArrayList<>(facilities);
        facilities.clear();
        try {
            FacilityInspectionClockActivity clock = open(FacilityInspectionClockActivity.class, new Intent().putExtra("title", "打卡巡检"));
            assertEquals("请选择", text(clock, R.id.tv_facility_name));
            assertTrue(!clock.isFinishing());
        } finally {
            facilities.addAll(saved);
        }
    }
}
