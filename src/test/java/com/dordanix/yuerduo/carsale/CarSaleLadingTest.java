package com.dordanix.yuerduo.carsale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.carsale.MyCarSaleIndexActivity;
import com.dordanix.yuerduo.activity.common.CommonListActivity;
import com.dordanix.yuerduo.activity.intentionalOrder.MyIntentionalOrderListActivity;
import com.dordanix.yuerduo.activity.lading.ApplicationGoodsOfLadingActivity;
import com.dordanix.yuerduo.activity.lading.ApplicationGoodsOfLadingDetailActivity;
import com.dordanix.yuerduo.activity.lading.ApplicationGoodsOfLadingMultiAddActivity;
import com.dordanix.yuerduo.activity.lading.GoodsOfLadingActivity;
import com.dordanix.yuerduo.activity.lading.GoodsOfLadingDetailActivity;
import com.dordanix.yuerduo.bean.DeliveryOrderBean;
import com.dordanix.yuerduo.bean.GoodsOfLadingBean;
import com.dordanix.yuerduo.bean.OrderBean;
import com.dorbeza.draggablerecyclerview.DraggableRecyclerView;

import java.util.LinkedHashMap;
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

// Car-sale dashboard, lading applications and bills, intentional orders.
@RunWith(RobolectricTestRunner.class)
public class CarSaleLadingTest extends BaseServerTest {
    @Before
    public void signInFirst() throws Exception {
        signIn();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        awaitCalls();
        return activity;
    }

    static View row(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        int offset = list instanceof DraggableRecyclerView ? ((DraggableRecyclerView) list).getHeaderViews().size() : 0;
        return list.findViewHolderForAdapterPosition(pos + offset).itemView;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsPlanAndFunctions() throws Exception {
        MyCarSaleIndexActivity index = open(MyCarSaleIndexActivity.class, new Intent().putExtra("title", "车销"));
        assertEquals("20000.0", text(index, R.id.tv_month_plan_amount));
        assertTrue(text(index, R.id.tv_today_car_sale_num).startsWith("今日车销单数："));
        assertEquals(6, ((RecyclerView) index.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void applyForLadingThenCancelIt() throws Exception {
        ApplicationGoodsOfLadingMultiAddActivity add = open(ApplicationGoodsOfLadingMultiAddActivity.class, new Intent());
        List<?> rows = add.getAdapterLocal().getDataList();
        assertEquals(2, rows.size()); // zhangsan's deliveries under way (ids 3 and 4)
        DeliveryOrderBean first = (DeliveryOrderBean) rows.get(0);
        row(add.getRecyclerView(), 0).performClick();
        assertTrue(text(add, R.id.tv_order_select_sum).startsWith("已选："));
        add.findViewById(R.id.btn_commit).performClick();
        awaitCalls();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> delivery = Store.find("deliveries", "id", first.id);
        Map<String, Object> application = Store.find("lading_applications", "id", delivery.get("ladingApplicationId"));
        assertTrue(Store.same(application.get("state"), 1));

        ApplicationGoodsOfLadingActivity history = open(ApplicationGoodsOfLadingActivity.class, new Intent());
        int listed = history.getAdapterLocal().getItemCount();
        View applied = row(history.getRecyclerView(), 0);
        assertEquals("待确认", ((TextView) applied.findViewById(R.id.tv_date)).getText().toString());
        applied.performClick();
        Intent toDetail = shadowOf(history).getNextStartedActivityForResult().intent;
        ApplicationGoodsOfLadingDetailActivity detail = open(ApplicationGoodsOfLadingDetailActivity.class, toDetail);
        ViewGroup lines = detail.findViewById(R.id.layout_goods_content);
        assertEquals("13件", ((TextView) lines.getChildAt(0).findViewById(R.id.tv_title_small)).getText().toString()); // delivery 3: 5+0 and 2+6
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_cancel).getVisibility());
        detail.findViewById(R.id.btn_cancel).performClick();
        awaitCalls();
        assertTrue(Store.same(application.get("state"), 0));
        assertEquals(null, delivery.get("ladingApplicationId"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(history).receiveResult(toDetail, Activity.RESULT_OK, null);
        awaitCalls();
        assertEquals(listed - 1, history.getAdapterLocal().getItemCount()); // the cancelled one is gone

        // the seeded confirmed application TH20261210093000 (6件) shows its delivery
        View confirmed = row(history.getRecyclerView(), 0);
        assertEquals("已确认", ((TextView) confirmed.findViewById(R.id.tv_date)).getText().toString());
        confirmed.performClick();
        ApplicationGoodsOfLadingDetailActivity seeded = open(ApplicationGoodsOfLadingDetailActivity.class, shadowOf(history).getNextStartedActivityForResult().intent);
        ViewGroup delivered = seeded.findViewById(R.id.layout_goods_content);
        assertEquals(1, delivered.getChildCount());
        assertEquals("6件", ((TextView) delivered.getChildAt(0).findViewById(R.id.tv_title_small)).getText().toString());
        assertEquals(View.GONE, seeded.findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void myLadingBillsOpenTheirDetail() throws Exception {
        GoodsOfLadingActivity list = open(GoodsOfLadingActivity.class, new Intent().putExtra("title", "我的提货单"));
        List<?> rows = list.getAdapterLocal().getDataList();
        assertEquals(2, rows.size()); // bill 3 is another salesman's
        assertEquals("THD20261214002", ((GoodsOfLadingBean) rows.get(0)).ladingBillCode);
        row(list.getRecyclerView(), 1).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("billId"));
        GoodsOfLadingDetailActivity detail = open(GoodsOfLadingDetailActivity.class, next);
        assertEquals("车销出库", text(detail, R.id.tv_type));
    }

    @Test
    public void intentionalOrdersListOnlyTheirStyle() throws Exception {
        Map<String, Object> o = new LinkedHashMap<>(Store.find("orders", "orderId", "1"));
        o.put("orderId", "90");
        o.put("orderSn", "YX0090");
        o.put("orderStyle", 10);
        o.put("addTime", String.valueOf(System.currentTimeMillis()));
        Store.insert("orders", o);
        MyIntentionalOrderListActivity list = open(MyIntentionalOrderListActivity.class, new Intent());
        List<?> rows = list.getAdapterLocal().getDataList();
        assertEquals(1, rows.size());
        assertEquals("YX0090", ((OrderBean) rows.get(0)).orderSn);
    }
}
