package com.dordanix.yuerduo.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.sign.SignIndexActivity;
import com.dordanix.yuerduo.activity.sign.month.ScheduleCalendarAdapter;
import com.dordanix.yuerduo.activity.sign.month.ScheduleListActivity;
import com.dordanix.yuerduo.activity.sign.month.ScheduleMonthActivity;
import com.dordanix.yuerduo.bean.FunctionBean;
import com.dordanix.yuerduo.util.SystemEnv;

import java.time.DayOfWeek;
import java.time.LocalDate;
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
public class AttendanceTest extends BaseServerTest {
    @Before
    public void signInFirst() throws Exception {
        signIn();
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 480, v.getMeasuredHeight());
    }

    static int drawableOf(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Job 20: today's state (zhangsan works the 标准班 09:00-18:00 on weekdays) and the attendance grid. */
    @Test
    public void signIndexShowsTodayAndOpensMySchedule() throws Exception {
        FunctionBean.Companion.getRoutes().put("MySchedule", ScheduleMonthActivity.class);
        SignIndexActivity activity = Robolectric.buildActivity(SignIndexActivity.class).setup().get();
        awaitCalls();
        boolean rest = LocalDate.now().getDayOfWeek().getValue() >= 6;
        if (rest) {
            assertEquals(R.drawable.image_sign_state_rest, drawableOf(activity, R.id.iv_date_state));
            assertEquals(View.GONE, activity.findViewById(R.id.layout_work_start_first).getVisibility());
        } else {
            assertEquals(R.drawable.image_sign_state_work, drawableOf(activity, R.id.iv_date_state));
            assertEquals("09:00", text(activity, R.id.tv_work_start_first));
            assertEquals("18:00", text(activity, R.id.tv_work_end_first));
            assertEquals(View.GONE, activity.findViewById(R.id.layout_work_start_second).getVisibility());
            assertEquals(R.drawable.icon_sign_state_unsign, drawableOf(activity, R.id.iv_work_start_first_state));
        }
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        layout(grid);
        assertEquals(6, grid.getAdapter().getItemCount());
        View mySchedule = grid.getChildAt(1);
        assertEquals("我的排班", ((TextView) mySchedule.findViewById(R.id.tv_title)).getText().toString());
        mySchedule.performClick();
        assertEquals(ScheduleMonthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signIndexClosesForStaffOutsideAttendance() throws Exception {
        SystemEnv.saveLogin(RuntimeEnvironment.getApplication(), null);
        signIn("wangwu", "654321");
        SignIndexActivity activity = Robolectric.buildActivity(SignIndexActivity.class).setup().get();
        awaitCalls();
        assertEquals("不参与考勤", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Job 21: the month grid; tapping a weekday shows its shift and, with authority, the change button. */
    @Test
    public void monthShowsADaysShiftAndOpensTheStrategyList() throws Exception {
        ScheduleMonthActivity activity = Robolectric.buildActivity(ScheduleMonthActivity.class).setup().get();
        awaitCalls();
        LocalDate monday = LocalDate.now().withDayOfMonth(1);
        while (monday.getDayOfWeek() != DayOfWeek.MONDAY) monday = monday.plusDays(1);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        ScheduleCalendarAdapter adapter = (ScheduleCalendarAdapter) grid.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getDayList().size(); i++)
            if (adapter.getDayList().get(i).getInCurrentMonth() && adapter.getDayList().get(i).getDay() == monday.getDayOfMonth()) position = i;
        layout(grid);
        grid.getChildAt(position).performClick();
        String expect = monday.equals(LocalDate.now()) ? "今日排班" : monday.getMonthValue() + "月" + monday.getDayOfMonth() + "日排班";
        assertEquals(expect, text(activity, R.id.tv_schedule_info));
        assertEquals("09:00", text(activity, R.id.tv_work_start_first));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_change_schedule).getVisibility());
        activity.findViewById(R.id.btn_change_schedule).performClick();
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(1, next.getIntExtra("id", 0));
        assertEquals(monday.toString(), next.getStringExtra("day"));
    }

    private ScheduleListActivity openStrategies(int id, String day) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScheduleListActivity.class).putExtra("id", id).putExtra("day", day);
        ScheduleListActivity activity = Robolectric.buildActivity(ScheduleListActivity.class, intent).setup().get();
        awaitCalls();
        return activity;
    }

    /** Job 22: pick 两头班 for a worked Monday; the server stores the change. */
    @Test
    public void changeADaysStrategy() throws Exception {
        ScheduleListActivity activity = openStrategies(1, "2024-05-06");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        layout(list);
        assertEquals(3, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.btn_ok).performClick();
        awaitCalls();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Map<String, Object> change = Store.where("schedule_changes", "day", "2024-05-06").get(0);
        assertTrue(Store.same(change.get("strategyId"), 2));
    }

    @Test
    public void changeIsRefusedWhenTheOldStrategyIsStaleOrTheDayIsOff() throws Exception {
        ScheduleListActivity activity = openStrategies(3, "2024-05-07");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        layout(list);
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.btn_ok).performClick();
        awaitCalls();
        assertEquals("排班已变更，请刷新后重试", ShadowToast.getTextOfLatestToast());
        activity = openStrategies(1, "2024-05-05");
        layout(list = activity.findViewById(R.id.recyclerView));
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.btn_ok).performClick();
        awaitCalls();
        assertEquals("该日无排班", ShadowToast.getTextOfLatestToast());
    }
}
