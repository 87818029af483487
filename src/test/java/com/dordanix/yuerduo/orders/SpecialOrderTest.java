package com.dordanix.yuerduo.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.goods.GoodsSpecialChooseActivity;
import com.dordanix.yuerduo.activity.order.MySpecialOrderAddActivity;
import com.dordanix.yuerduo.bean.ChannelRelationBean;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

// A special-price order keeps the typed prices across rebinding and is saved with them and its priority.
@RunWith(RobolectricTestRunner.class)
public class SpecialOrderTest extends OrdersTestBase {
    @Test
    public void typedPriceIsKeptAndSubmitted() throws Exception {
        ChannelRelationBean customer = bean(Store.find("customers", "memberId", 102), ChannelRelationBean.class);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MySpecialOrderAddActivity.class).putExtra("user", customer);
        MySpecialOrderAddActivity add = Robolectric.buildActivity(MySpecialOrderAddActivity.class, start).setup().get();
        awaitCalls();
        add.findViewById(R.id.topBar_right_button).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        GoodsSpecialChooseActivity chooser = Robolectric.buildActivity(GoodsSpecialChooseActivity.class, pick).setup().get();
        awaitCalls();
        row(chooser.findViewById(R.id.recyclerView), 1).performClick();
        chooser.findViewById(R.id.topBar_right_button).performClick();
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        ((EditText) row(add.findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_price)).setText("90");
        ((EditText) row(add.findViewById(R.id.recyclerView), 0).findViewById(R.id.et_count)).setText("2");
        ((android.support.v7.widget.RecyclerView) add.findViewById(R.id.recyclerView)).getAdapter().notifyDataSetChanged();
        assertEquals(90.0, Double.parseDouble(((TextView) row(add.findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_price)).getText().toString()), 0.001);
        assertEquals("￥180.00", ((TextView) add.findViewById(R.id.tv_price_total)).getText().toString());

        add.findViewById(R.id.tv_priority).performClick();
        tap(null, "高");
        add.findViewById(R.id.bt_next).performClick();
        awaitCalls();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        List<Map<String, Object>> orders = Store.table("orders");
        Map<String, Object> saved = orders.get(orders.size() - 1);
        assertEquals(180.0, ((Number) saved.get("orderAmount")).doubleValue(), 0.001);
        assertEquals(3L, ((Number) saved.get("orderStyle")).longValue());
        assertEquals(3L, ((Number) saved.get("priority")).longValue()); // 高
    }
}
