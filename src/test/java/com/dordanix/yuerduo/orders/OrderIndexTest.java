package com.dordanix.yuerduo.orders;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.order.MyOrderIndexActivity;
import com.dordanix.yuerduo.bean.FunctionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The order home lists its functions; stock query no longer routes to attendance.
@RunWith(RobolectricTestRunner.class)
public class OrderIndexTest extends OrdersTestBase {
    @Test
    public void showsTheOrderFunctions() {
        MyOrderIndexActivity home = Robolectric.buildActivity(MyOrderIndexActivity.class).setup().get();
        assertEquals("我的订单", ((TextView) home.findViewById(R.id.topBar_title)).getText().toString());
        String[] titles = {"新增订单", "订单查询", "库存查询"};
        for (int i = 0; i < 3; i++)
            assertEquals(titles[i], ((TextView) row(home.findViewById(R.id.recyclerView), i).findViewById(R.id.tv_title)).getText().toString());
        FunctionBean stock = (FunctionBean) row(home.findViewById(R.id.recyclerView), 2).getTag();
        assertEquals("Stock", stock.getFuncName());
    }
}
