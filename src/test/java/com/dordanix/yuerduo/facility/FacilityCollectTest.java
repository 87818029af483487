package com.dordanix.yuerduo.facility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.facility.BaseStationAddActivity;
import com.dordanix.yuerduo.activity.facility.BaseStationPropertyListActivity;
import com.dordanix.yuerduo.activity.facility.BollardAddActivity;
import com.dordanix.yuerduo.activity.facility.FacilityCollectActivity;
import com.dordanix.yuerduo.activity.facility.FacilityLinesListActivity;
import com.dordanix.yuerduo.activity.facility.InspectionAmapActivity;
import com.dordanix.yuerduo.activity.facility.InspectionAreaActivity;
import com.dordanix.yuerduo.activity.facility.InspectionAreaListActivity;
import com.dordanix.yuerduo.activity.facility.InspectionPointAddActivity;
import com.dordanix.yuerduo.activity.facility.BaseStationTypeListActivity;
import com.dordanix.yuerduo.activity.facility.FacilityTypeListActivity;
import com.dordanix.yuerduo.activity.facility.PleteInfoListActivity;
import com.dordanix.yuerduo.activity.facility.TowerAddActivity;
import com.dordanix.yuerduo.bean.BaseStationTypeBean;
import com.dordanix.yuerduo.bean.InspectionAreaBean;
import com.dordanix.yuerduo.bean.PleteFacilityBean;

import java.util.List;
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

    /** The types come from the server; tapping 杆塔 opens the tower form with type gt. */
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

    /** An incomplete base station is completed with a picked type and area, and stored. */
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

        markOnMap(form, form.getTvMap(), "杭州市滨江区");
        assertEquals("浙江省杭州市滨江区", form.getTvLocation().getText().toString());
        form.getTvAddress().setText("江南大道3号");

        form.getBtnCommit().performClick();
        awaitCalls();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Map<String, Object> row = Store.find("stations", "stationId", 2);
        assertEquals(30.21, ((Number) row.get("lat")).doubleValue(), 0.01);
        assertEquals("隧道宏站", row.get("stationTypeName"));
        assertEquals("滨江巡检区", row.get("inspectionAreaName"));
        assertEquals("江南大道3号", row.get("stationAddressDetails"));
        assertEquals(100L, ((Number) row.get("miss")).longValue());
    }

    /** The map's geocoding: a point shows its nearest district; a searched name moves to the district or city it names, else nothing. */
    @Test
    public void mapFindsTheNearestDistrictAndTheNamedOne() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InspectionAmapActivity.class).putExtra("lat", 29.8701).putExtra("lon", 121.5402);
        InspectionAmapActivity map = Robolectric.buildActivity(InspectionAmapActivity.class, open).setup().get();
        awaitCalls();
        View screen = map.getWindow().getDecorView();
        assertNotNull(find(screen, "浙江省宁波市海曙区"));
        search(map, "火星基地");
        assertEquals("没有找到该地址", ShadowToast.getTextOfLatestToast());
        search(map, "上海市浦东新区");
        assertNotNull(find(screen, "上海市浦东新区"));
        map.findViewById(R.id.topBar_right_button).performClick();
        Intent picked = shadowOf(map).getResultIntent();
        assertEquals("上海市", picked.getStringExtra("city"));
        assertEquals("浦东新区", picked.getStringExtra("district"));
    }

    /** A tower without a name is refused before anything is sent. */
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

    /** A bollard opened from the type list gets a picked type, area and line and a map point, and is stored. */
    @Test
    public void collectsABollard() throws Exception {
        BollardAddActivity form = openFromTypeList("路桩", BollardAddActivity.class);
        form.getTvName().setText("K12+300");
        form.getTvType().performClick();
        pick(form, BaseStationTypeListActivity.class, "警示桩");
        form.getTvArea().performClick();
        pick(form, InspectionAreaListActivity.class, "杭州片区", "滨江巡检区");
        form.getTvLine().performClick();
        pick(form, FacilityLinesListActivity.class, "江滨线(滨江—萧山)");
        markOnMap(form, form.getTvMap(), "杭州市滨江区");
        form.getTvAddress().setText("江南大道3号");
        form.getBtnCommit().performClick();
        awaitCalls();
        assertEquals("采集成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Map<String, Object> row = last("stations");
        assertEquals("lz", row.get("utilityField"));
        assertEquals("K12+300", row.get("stationName"));
        assertEquals("警示桩", row.get("stationTypeName"));
        assertEquals("滨江巡检区", row.get("inspectionAreaName"));
        assertEquals("江滨线", row.get("lineNames"));
        assertEquals("江南大道3号", row.get("stationAddressDetails"));
    }

    /** An inspection point opened from the type list gets a picked type, attribute and area and a map point, and is stored. */
    @Test
    public void collectsAnInspectionPoint() throws Exception {
        InspectionPointAddActivity form = openFromTypeList("巡检点", InspectionPointAddActivity.class);
        form.getTvName().setText("滨江站房巡检点");
        form.getTvType().performClick();
        pick(form, BaseStationTypeListActivity.class, "站房");
        form.getTvAttr().performClick();
        pick(form, BaseStationPropertyListActivity.class, "设备巡视");
        form.getTvArea().performClick();
        pick(form, InspectionAreaActivity.class, "杭州片区");
        markOnMap(form, form.getTvMap(), "杭州市滨江区");
        form.getTvAddress().setText("江南大道3号");
        form.getBtnCommit().performClick();
        awaitCalls();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Map<String, Object> row = last("stations");
        assertEquals("xjd", row.get("utilityField"));
        assertEquals("滨江站房巡检点", row.get("stationName"));
        assertEquals("站房", row.get("stationTypeName"));
        assertEquals("设备巡视", row.get("stationPropertyName"));
        assertEquals("杭州片区", row.get("inspectionAreaName"));
    }

    private static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = Store.table(table);
        return rows.get(rows.size() - 1);
    }

    /** Taps the facility type in the type list and opens the form it starts. */
    private static <T extends Activity> T openFromTypeList(String typeName, Class<T> form) throws Exception {
        FacilityTypeListActivity list = Robolectric.buildActivity(FacilityTypeListActivity.class).setup().get();
        awaitCalls();
        row(list.findViewById(R.id.recyclerView), typeName).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(form.getName(), open.getComponent().getClassName());
        T activity = Robolectric.buildActivity(form, open).setup().get();
        awaitCalls();
        return activity;
    }

    /** Runs the picker the form just started: taps the rows showing these texts, confirms if it is still open, hands back its result. */
    private static void pick(Activity form, Class<? extends Activity> picker, String... rows) throws Exception {
        Intent start = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), start.getComponent().getClassName());
        Activity p = Robolectric.buildActivity(picker, start).setup().get();
        awaitCalls();
        for (String text : rows) row(p.findViewById(R.id.recyclerView), text).performClick();
        if (!p.isFinishing()) p.findViewById(R.id.topBar_right_button).performClick();
        shadowOf(form).receiveResult(start, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    /** Taps the map row, searches place on the map screen it opens, confirms there and hands the screen's result back. */
    public static void markOnMap(Activity form, View mapRow, String place) throws Exception {
        mapRow.performClick();
        Intent start = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(InspectionAmapActivity.class.getName(), start.getComponent().getClassName());
        InspectionAmapActivity map = Robolectric.buildActivity(InspectionAmapActivity.class, start).setup().get();
        search(map, place);
        map.findViewById(R.id.topBar_right_button).performClick();
        shadowOf(form).receiveResult(start, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    /** Types text into the map screen's search field and taps 搜索. */
    private static void search(Activity map, String text) throws Exception {
        View screen = map.getWindow().getDecorView();
        first(screen, EditText.class).setText(text);
        find(screen, "搜索").performClick();
        awaitCalls();
    }

    /** The first view under v of the given class, or null. */
    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = first(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }

    /** Lays the list out and returns the row showing text. */
    public static View row(View list, String text) {
        RecyclerView rv = (RecyclerView) list;
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (find(rv.getChildAt(i), text) != null) return rv.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    /** The view under v showing exactly text, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }
}
