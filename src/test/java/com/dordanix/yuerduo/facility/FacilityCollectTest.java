package com.dordanix.yuerduo.facility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.activity.facility.BaseStationAddActivity;
import com.dordanix.yuerduo.activity.facility.BaseStationTypeListActivity;
import com.dordanix.yuerduo.activity.facility.FacilityTypeListActivity;
import com.dordanix.yuerduo.activity.facility.PleteInfoListActivity;
import com.dordanix.yuerduo.activity.facility.TowerAddActivity;
import com.dordanix.yuerduo.bean.BaseStationTypeBean;
import com.dordanix.yuerduo.bean.InspectionAreaBean;
import com.dordanix.yuerduo.bean.PleteFacilityBean;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class FacilityCollectTest extends BaseServerTest {
    @Before
    public void signInFirst() throws Exception {
        signIn();
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** J1: the types come from the server; tapping 杆塔 opens the tower form with type gt. */
    @Test
    public void typeListOpensTheFormOfTheTappedType() throws Exception {
        FacilityTypeListActivity list = Robolectric.buildActivity(FacilityTypeListActivity.class).setup().get();
        awaitCalls();
        assertEquals(5, list.getAdapterLocal().getItemCount());
        list.setOk(list.getAdapterLocal().getDataList().get(0));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TowerAddActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("gt", next.getStringExtra("type"));
    }

    /** J6 + J2 + J7: an incomplete base station is completed with a picked type and area, and stored. */
    @Test
    public void completesAnUnfinishedBaseStation() throws Exception {
        PleteInfoListActivity plete = Robolectric.buildActivity(PleteInfoListActivity.class).setup().get();
        awaitCalls();
        assertEquals(2, plete.getAdapterLocal().getItemCount());
        PleteFacilityBean station = plete.getAdapterLocal().getDataList().get(1);
        assertEquals("城东基站", station.stationName);
        plete.itemOnClick(station);
        Intent edit = shadowOf(plete).getNextStartedActivityForResult().intent;

        BaseStationAddActivity form = Robolectric.buildActivity(BaseStationAddActivity.class, edit).setup().get();
        awaitCalls();
        assertEquals("城东基站", form.getTvName().getText().toString());
        assertEquals("室外宏站", form.getTvType().getText().toString());

        form.getTvType().performClick();
        Intent typePick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(BaseStationTypeListActivity.class.getName(), typePick.getComponent().getClassName());
        assertEquals("12", typePick.getStringExtra("selectId"));
        BaseStationTypeBean type = new BaseStationTypeBean();
        type.id = 13;
        type.name = "隧道宏站";
        shadowOf(form).receiveResult(typePick, Activity.RESULT_OK, new Intent().putExtra("type", type));

        form.getTvArea().performClick();
        Intent areaPick = shadowOf(form).getNextStartedActivityForResult().intent;
        InspectionAreaBean area = new InspectionAreaBean();
        area.id = 3;
        area.name = "滨江巡检区";
        shadowOf(form).receiveResult(areaPick, Activity.RESULT_OK, new Intent().putExtra("data", area));

        form.getTvMap().performClick();
        Intent mapPick = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(mapPick, Activity.RESULT_OK, new Intent().putExtra("amap", "浙江省杭州市滨江区江南大道3号")
                .putExtra("location", "浙江省杭州市滨江区").putExtra("address", "江南大道3号").putExtra("lat", 30.21).putExtra("lon", 120.21));

        form.getBtnCommit().performClick();
        awaitCalls();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Map<String, Object> row = Store.find("stations", "stationId", 2);
        assertEquals("隧道宏站", row.get("stationTypeName"));
        assertEquals("滨江巡检区", row.get("inspectionAreaName"));
        assertEquals("江南大道3号", row.get("stationAddressDetails"));
        assertEquals(100L, ((Number) row.get("miss")).longValue());
    }

    /** J3: a tower without a name is refused before anything is sent. */
    @Test
    public void towerNeedsItsNumber() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TowerAddActivity.class).putExtra("type", "gt");
        TowerAddActivity form = Robolectric.buildActivity(TowerAddActivity.class, intent).setup().get();
        awaitCalls();
        int before = Store.table("stations").size();
        form.getBtnCommit().performClick();
        awaitCalls();
        assertEquals("杆塔号不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Store.table("stations").size());
        assertNotNull(((TextView) form.getTvDistance()).getText());
    }
}
