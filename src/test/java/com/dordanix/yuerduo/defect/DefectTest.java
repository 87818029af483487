package com.dordanix.yuerduo.defect;

import static com.dordanix.yuerduo.facility.FacilityCollectTest.markOnMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.facility.DefectInfoActivity;
import com.dordanix.yuerduo.activity.facility.DefectRepairInfoActivity;
import com.dordanix.yuerduo.activity.facility.DefectReportHistoryListActivity;
import com.dordanix.yuerduo.activity.facility.DefectReportingActivity;
import com.dordanix.yuerduo.activity.facility.FacilityDefectInfoActivity;
import com.dordanix.yuerduo.activity.facility.FacilityDefectReportAddActivity;
import com.dordanix.yuerduo.activity.facility.FacilityDefectTypeListActivity;
import com.dordanix.yuerduo.activity.facility.FacilityKindsListActivity;
import com.dordanix.yuerduo.activity.facility.FacilityNamesListActivity;
import com.dordanix.yuerduo.activity.facility.FacilityPartListActivity;
import com.dordanix.yuerduo.activity.facility.FacilityPatrolListActivity;
import com.dordanix.yuerduo.activity.facility.FacilityRepairHistoryListActivity;
import com.dordanix.yuerduo.activity.facility.FacilityRepairListActivity;
import com.dordanix.yuerduo.activity.facility.FacilityTypesListActivity;
import com.dordanix.yuerduo.bean.DefectReportBean;
import com.dordanix.yuerduo.bean.FacilityNameBean;
import com.dorbeza.draggablerecyclerview.DraggableRecyclerView;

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
public class DefectTest extends BaseServerTest {
    @Before
    public void signInFirst() throws Exception {
        signIn();
    }

    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) view.performClick();
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
    }

    private static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        int headers = list instanceof DraggableRecyclerView ? ((DraggableRecyclerView) list).getHeaderViews().size() : 0;
        list.findViewHolderForAdapterPosition(position + headers).itemView.performClick();
    }

    private static Intent pick(Activity a, TextView row, Class<?> expected) {
        row.performClick();
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A facility defect is reported through the pickers and stored as 待受理. */
    @Test
    public void reportsAFacilityDefect() throws Exception {
        DefectReportingActivity a = Robolectric.buildActivity(DefectReportingActivity.class).setup().get();
        a.getTvSort().performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "设施");
        assertEquals("2", a.getDataType());

        Intent k = pick(a, a.getTvKind(), FacilityKindsListActivity.class);
        assertEquals("2", k.getStringExtra("dataType"));
        FacilityKindsListActivity kinds = Robolectric.buildActivity(FacilityKindsListActivity.class, k).setup().get();
        awaitCalls();
        assertEquals(List.of("杆塔", "基站"), kinds.getAdapterLocal().getDataList().stream().map(b -> b.targetName).toList());
        tapRow(kinds.getRecyclerView(), 0);
        shadowOf(a).receiveResult(k, Activity.RESULT_OK, shadowOf(kinds).getResultIntent());

        FacilityNameBean name = new FacilityNameBean();
        name.id = 1; name.name = "杭甬线001号塔"; name.code = "gt";
        Intent n = pick(a, a.getTvName(), FacilityNamesListActivity.class);
        assertEquals("gt", n.getStringExtra("targetCode"));
        shadowOf(a).receiveResult(n, Activity.RESULT_OK, new Intent().putExtra("name", name));

        Intent p = pick(a, a.getTvPart(), FacilityPartListActivity.class);
        assertEquals("1", p.getStringExtra("pid"));
        FacilityPartListActivity parts = Robolectric.buildActivity(FacilityPartListActivity.class, p).setup().get();
        awaitCalls();
        tapRow(parts.getRecyclerView(), 0); // 塔材
        shadowOf(a).receiveResult(p, Activity.RESULT_OK, shadowOf(parts).getResultIntent());

        Intent t = pick(a, a.getTvType(), FacilityDefectTypeListActivity.class);
        FacilityDefectTypeListActivity types = Robolectric.buildActivity(FacilityDefectTypeListActivity.class, t).setup().get();
        awaitCalls();
        tapRow(types.findViewById(R.id.recyclerView), 0); // 塔材损伤 opens to its types
        tapRow(types.findViewById(R.id.recyclerView), 1); // 塔材缺失 (listed by spelling)
        types.findViewById(R.id.topBar_right_button).performClick();
        shadowOf(a).receiveResult(t, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        assertEquals("塔材被盗缺失", a.getTvDescription().getText().toString());
        markOnMap(a, a.getTvMap(), "杭州市滨江区");

        int before = Store.table("defects").size();
        a.getBtnCommit().performClick();
        awaitCalls();
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<Map<String, Object>> rows = Store.table("defects");
        assertEquals(before + 1, rows.size());
        Map<String, Object> row = rows.get(rows.size() - 1);
        assertEquals("杭甬线001号塔", row.get("targetName"));
        assertEquals("塔材", row.get("defectPartName"));
        assertEquals("塔材缺失", row.get("defectTypeName"));
        assertEquals("危急", row.get("defectLevelName"));
        assertEquals("2", row.get("dataType"));
        assertEquals("浙江省杭州市滨江区", row.get("defectLocation"));
        assertTrue(row.get("location").toString().contains("\"provice\":\"浙江省\",\"city\":\"杭州市\",\"district\":\"滨江区\""));
        assertEquals(0, ((Number) row.get("status")).intValue());
    }

    /** A line defect: the segment and the type come from their pickers (types of no part), the place is typed. */
    @Test
    public void reportsALineDefect() throws Exception {
        DefectReportingActivity a = Robolectric.buildActivity(DefectReportingActivity.class).setup().get();
        a.getTvSort().performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "线路");
        Intent k = pick(a, a.getTvKind(), FacilityKindsListActivity.class);
        FacilityKindsListActivity kinds = Robolectric.buildActivity(FacilityKindsListActivity.class, k).setup().get();
        awaitCalls();
        tapRow(kinds.getRecyclerView(), 0); // 杭甬线
        shadowOf(a).receiveResult(k, Activity.RESULT_OK, shadowOf(kinds).getResultIntent());
        Intent n = pick(a, a.getTvName(), FacilityPatrolListActivity.class);
        FacilityPatrolListActivity segments = Robolectric.buildActivity(FacilityPatrolListActivity.class, n).setup().get();
        awaitCalls();
        tapRow(segments.getRecyclerView(), 0);
        shadowOf(a).receiveResult(n, Activity.RESULT_OK, shadowOf(segments).getResultIntent());
        a.getTvPart1().setText("K8路面");
        Intent t = pick(a, a.getTvType(), FacilityTypesListActivity.class);
        FacilityTypesListActivity types = Robolectric.buildActivity(FacilityTypesListActivity.class, t).setup().get();
        awaitCalls();
        assertEquals(2, types.getAdapterLocal().getItemCount());
        tapRow(types.getRecyclerView(), 0); // 护栏损坏
        shadowOf(a).receiveResult(t, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        a.getTvDescription().setText("护栏倒伏");
        markOnMap(a, a.getTvMap(), "杭州市滨江区");

        a.getBtnCommit().performClick();
        awaitCalls();
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = Store.table("defects").get(Store.table("defects").size() - 1);
        assertEquals("1", row.get("dataType"));
        assertEquals("K8路面", row.get("defectPartName"));
        assertEquals("护栏损坏", row.get("defectTypeName"));
    }

    /** Nothing is sent while the facility name is missing. */
    @Test
    public void refusesAReportWithoutName() throws Exception {
        DefectReportingActivity a = Robolectric.buildActivity(DefectReportingActivity.class).setup().get();
        int before = Store.table("defects").size();
        a.getBtnCommit().performClick();
        awaitCalls();
        assertEquals("缺陷名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Store.table("defects").size());
    }

    /** My reports (only mine) and one opened read-only. */
    @Test
    public void browsesMyReports() throws Exception {
        DefectReportHistoryListActivity list = Robolectric.buildActivity(DefectReportHistoryListActivity.class).setup().get();
        awaitCalls();
        assertEquals(Store.where("defects", "memberId", 1).size(), list.getAdapterLocal().getItemCount());
        DefectReportBean bean = null;
        for (DefectReportBean b : list.getAdapterLocal().getDataList()) if (b.id == 2) bean = b;
        assertEquals("滨江—萧山段", bean.targetName);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DefectInfoActivity.class).putExtra("bean", bean);
        DefectInfoActivity info = Robolectric.buildActivity(DefectInfoActivity.class, open).setup().get();
        assertEquals("线路缺陷", ((TextView) info.findViewById(R.id.tv_kindName)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.bt_start_report).getVisibility());
    }

    /** An open defect is reported fixed, leaves the open list and shows in my fixes with its maintenance. */
    @Test
    public void fixesAnOpenDefect() throws Exception {
        FacilityRepairListActivity open = Robolectric.buildActivity(FacilityRepairListActivity.class).setup().get();
        awaitCalls();
        int openCount = open.getAdapterLocal().getItemCount();
        assertEquals(Store.table("defects").stream().filter(r -> ((Number) r.get("status")).intValue() < 6).count(), openCount);
        DefectReportBean bean = null;
        for (DefectReportBean b : open.getAdapterLocal().getDataList()) if (b.id == 1) bean = b;

        Intent detail = new Intent(RuntimeEnvironment.getApplication(), FacilityDefectInfoActivity.class).putExtra("bean", bean);
        FacilityDefectInfoActivity info = Robolectric.buildActivity(FacilityDefectInfoActivity.class, detail).setup().get();
        info.findViewById(R.id.bt_start_report).performClick();
        Intent add = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(FacilityDefectReportAddActivity.class.getName(), add.getComponent().getClassName());

        FacilityDefectReportAddActivity form = Robolectric.buildActivity(FacilityDefectReportAddActivity.class, add).setup().get();
        ((EditText) form.getTvName()).setText("更换塔材并除锈");
        form.getBtnCommit().performClick();
        awaitCalls();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Map<String, Object> row = Store.find("defects", "id", 1);
        assertEquals(6, ((Number) row.get("status")).intValue());

        FacilityRepairHistoryListActivity mine = Robolectric.buildActivity(FacilityRepairHistoryListActivity.class).setup().get();
        awaitCalls();
        assertEquals(1, mine.getAdapterLocal().getItemCount());
        DefectReportBean fixed = mine.getAdapterLocal().getDataList().get(0);
        Intent repaired = new Intent(RuntimeEnvironment.getApplication(), DefectRepairInfoActivity.class).putExtra("bean", fixed);
        DefectRepairInfoActivity done = Robolectric.buildActivity(DefectRepairInfoActivity.class, repaired).setup().get();
        assertEquals("更换塔材并除锈", ((TextView) done.findViewById(R.id.tv_maintainContent)).getText().toString());
        DefectInfoActivity seen = Robolectric.buildActivity(DefectInfoActivity.class, repaired).setup().get();
        assertEquals(View.VISIBLE, seen.findViewById(R.id.lin_maintain_info).getVisibility());

        FacilityRepairListActivity again = Robolectric.buildActivity(FacilityRepairListActivity.class).setup().get();
        awaitCalls();
        assertEquals(openCount - 1, again.getAdapterLocal().getItemCount());
        assertTrue(ShadowToast.shownToastCount() > 0);
    }
}
