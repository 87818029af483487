package com.dordanix.yuerduo.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.activity.stock.StockDetailActivity;
import com.dordanix.yuerduo.bean.StockDetailBean;
import com.dordanix.yuerduo.constant.URLConstant;
import com.dordanix.yuerduo.net.GsonHttpCallback;
import com.dordanix.yuerduo.net.HttpCall;
import com.dorbeza.draggablerecyclerview.DraggableRecyclerView;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonListActivityTest extends BaseServerTest {
    private String host;

    @Before
    public void signInFirst() throws Exception {
        host = System.getProperty("yuerduo.server");
        signIn();
    }

    @After
    public void restoreHost() {
        System.setProperty("yuerduo.server", host);
    }

    private StockDetailActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putExtra("goodsId", 1L).putExtra("goodsManufacureTime", "2023-05-01").putExtra("goodsName", "矿泉水");
        StockDetailActivity activity = Robolectric.buildActivity(StockDetailActivity.class, intent).setup().get();
        awaitCalls();
        return activity;
    }

    private static String row(StockDetailActivity activity, int i) {
        return ((StockDetailBean) activity.getAdapterLocal().getDataList().get(i)).getLogtimeStr();
    }

    @Test
    public void refreshLoadsFirstPageAndLoadMoreAppendsTheNext() throws Exception {
        StockDetailActivity activity = open();
        assertEquals(20, activity.getAdapterLocal().getItemCount());
        assertEquals("2023-06-25 10:00", row(activity, 0));

        DraggableRecyclerView list = activity.getRecyclerView();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.onScrolled(0, 1);
        awaitCalls();
        assertEquals(25, activity.getAdapterLocal().getItemCount());
        assertEquals("2023-06-01 10:00", row(activity, 24));
        assertEquals("2", activity.getParam().get("pageNo"));
    }

    @Test
    public void failedLoadShowsServerMessageAndPlaceholder() throws Exception {
        System.setProperty("yuerduo.server", host + "/none");
        StockDetailActivity activity = open();
        assertEquals("未知接口 ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.getResult_placeholder().getVisibility());
        assertEquals("查询失败", activity.getResult_text().getText().toString());
    }

    @Test
    public void transportFailureShowsNoToast() throws Exception {
        System.setProperty("yuerduo.server", "http://127.0.0.1:9");
        StockDetailActivity activity = open();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("查询失败", activity.getResult_text().getText().toString());
    }
}
