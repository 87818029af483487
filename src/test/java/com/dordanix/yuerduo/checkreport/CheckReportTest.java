package com.dordanix.yuerduo.checkreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.checkReport.CheckReportCustomerChooseActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportCustomerInfoActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportListActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportPlanActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportRecordDetailActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportRecordListActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportRecordPlanActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportStandardDetailActivity;
import com.dordanix.yuerduo.activity.checkReport.CheckReportStandardListActivity;
import com.dordanix.yuerduo.bean.ChannelRelationBean;
import com.dordanix.yuerduo.dealer.DealerTestBase;
import com.dordanix.yuerduo.util.Gps;
import com.dordanix.yuerduo.util.MapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class CheckReportTest extends DealerTestBase {
    private static void giveFix(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        Gps gcj = MapUtil.INSTANCE.bd09_To_Gcj02_New(lat, lon); // the device's fix of the stored (Baidu) point
        fix.setLatitude(gcj.getWgLat());
        fix.setLongitude(gcj.getWgLon());
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private static ChannelRelationBean channel(int channelid) {
        ChannelRelationBean c = new ChannelRelationBean();
        c.channelid = channelid;
        c.channelCompanyName = String.valueOf(Store.find("customers", "channelid", channelid).get("channelCompanyName"));
        return c;
    }

    @Test
    public void channelsToInspectThenTheCheckStartsOnlyNearTheChannel() throws Exception {
        giveFix(30.2501, 120.1702);
        CheckReportListActivity list = open(CheckReportListActivity.class, new Intent().putExtra("title", "检查上报"));
        RecyclerView rv = list.getRecyclerView();
        assertEquals(Store.table("customers").size(), list.getAdapterLocal().getItemCount());
        assertEquals("华联超市有限公司", ((TextView) row(rv, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("0米", ((TextView) row(rv, 0).findViewById(R.id.tv_distance)).getText().toString());
        tapRow(rv, 0);
        CheckReportCustomerInfoActivity info = follow(list, CheckReportCustomerInfoActivity.class);
        assertEquals("华联超市有限公司", text(info, R.id.label1));
        info.findViewById(R.id.bt_start_visit).performClick();
        awaitCalls();
        Intent next = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(CheckReportPlanActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("location"));

        giveFix(30.30, 120.30);
        info.findViewById(R.id.bt_start_visit).performClick();
        awaitCalls();
        assertEquals("距离客户超过500米", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void standardsOfAChannelOpenEachPlansForm() throws Exception {
        CheckReportStandardListActivity a = open(CheckReportStandardListActivity.class, new Intent().putExtra("channel", channel(1)));
        RecyclerView rv = a.findViewById(R.id.recyclerView_visit_list);
        assertEquals(Store.table("check_plans").size(), rv.getAdapter().getItemCount());
        tapRow(rv, 3); // 库存检查
        awaitCalls();
        CheckReportStandardDetailActivity form = follow(a, CheckReportStandardDetailActivity.class);
        assertNotNull(form);
    }

    @Test
    public void recordsFilterByStoreAndOpenToTheirSubjects() throws Exception {
        giveFix(30.2501, 120.1702); // the store chooser sorts by distance
        CheckReportRecordListActivity a = open(CheckReportRecordListActivity.class, null);
        RecyclerView rv = a.getRecyclerView();
        assertEquals(2, a.getAdapterLocal().getItemCount());
        assertEquals("联华连锁超市", ((TextView) row(rv, 0).findViewById(R.id.tv_title)).getText().toString());

        a.findViewById(R.id.ll_channelName).performClick();
        CheckReportCustomerChooseActivity choose = follow(a, CheckReportCustomerChooseActivity.class);
        int i = 0;
        while (!"好又多商贸".equals(((TextView) row(choose.getRecyclerView(), i).findViewById(R.id.tv_title)).getText().toString())) i++;
        tapRow(choose.getRecyclerView(), i);
        back(a, choose);
        assertEquals("好又多商贸", text(a, R.id.tv_storeName));
        assertEquals("2", a.grabPopData().get("channelId"));

        tapRow(rv, 1);
        CheckReportRecordPlanActivity plan = follow(a, CheckReportRecordPlanActivity.class);
        RecyclerView subjects = plan.findViewById(R.id.recyclerView_visit_list);
        assertEquals(1, subjects.getAdapter().getItemCount());
        tapRow(subjects, 0);
        CheckReportRecordDetailActivity detail = follow(plan, CheckReportRecordDetailActivity.class);
        assertEquals("2", text(detail, R.id.check_report_items));
        assertEquals("1", text(detail, R.id.check_report_reach_standard_items));
    }
}
