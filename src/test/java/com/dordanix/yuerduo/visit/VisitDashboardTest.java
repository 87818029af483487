package com.dordanix.yuerduo.visit;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.visit.MyVisitIndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VisitDashboardTest extends BaseServerTest {
    @Test
    public void dashboardShowsCoverageAndQuotas() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyVisitIndexActivity.class).putExtra("title", "门店巡检");
        MyVisitIndexActivity activity = Robolectric.buildActivity(MyVisitIndexActivity.class, intent).setup().get();
        awaitCalls();
        // seed: 6 customers, zhangsan visited customer 2 once (a past week), 2 planned customers
        assertEquals(16, activity.getValue());
        assertEquals("0 / 2", ((TextView) activity.findViewById(R.id.tv_date_visit_plan)).getText().toString());
        assertEquals("0 / 6", ((TextView) activity.findViewById(R.id.tv_month_visit_quota)).getText().toString());
        assertEquals(3, ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
