package com.dordanix.yuerduo.stockmoney;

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
import com.dordanix.yuerduo.activity.collectondelivery.CollectOnDeliveryDetailActivity;
import com.dordanix.yuerduo.activity.collectondelivery.CollectOnDeliveryListActivity;
import com.dordanix.yuerduo.activity.collectondelivery.CollectionOfMoneyActivity;
import com.dordanix.yuerduo.activity.collectondelivery.CollectionStoreListActivity;
import com.dordanix.yuerduo.activity.common.CommonListActivity;
import com.dordanix.yuerduo.activity.stock.StockActivity;
import com.dordanix.yuerduo.activity.stock.StockDetailActivity;
import com.dordanix.yuerduo.bean.ItineraryStaffBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StockMoneyTest extends BaseServerTest {
    static View row(CommonListActivity<?> activity, int position) {
        RecyclerView list = activity.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(activity.getRecyclerView().getHeaderViews().size() + position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        awaitCalls();
        return activity;
    }

    /** My stock by batch, a staff filter, then a batch's movements. */
    @Test
    public void browseStockFilterByStaffAndOpenABatch() throws Exception {
        signIn();
        StockActivity stock = open(StockActivity.class, new Intent());
        assertEquals(3, stock.getAdapterLocal().getItemCount());
        assertEquals("3箱5瓶", text(row(stock, 0), R.id.tv_count));
        assertEquals("批次：2023-05-01", text(row(stock, 0), R.id.tv_goodsManufacureTime));
        assertEquals("无", text(row(stock, 2), R.id.tv_count));

        row(stock, 0).performClick();
        Intent started = shadowOf(stock).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), started.getComponent().getClassName());
        StockDetailActivity detail = open(StockDetailActivity.class, started);
        assertTrue(detail.getAdapterLocal().getItemCount() > 0);

        stock.findViewById(R.id.topBar_right_button).performClick();
        Intent pick = shadowOf(stock).getNextStartedActivityForResult().intent;
        ArrayList<ItineraryStaffBean> staff = new ArrayList<>();
        ItineraryStaffBean s = new ItineraryStaffBean();
        s.staffId = "11";
        staff.add(s);
        shadowOf(stock).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("stafflist", staff));
        awaitCalls();
        assertEquals("11", stock.getParam().get("queryStaffIds[]"));
        assertEquals(1, stock.getAdapterLocal().getItemCount());
        assertEquals("悦尔多绿茶500ml(特价)", text(row(stock, 0), R.id.tv_title));
    }

    /** Pick a customer, record a payment, then find it among today's receipts and open it. */
    @Test
    public void recordAPaymentThenBrowseIt() throws Exception {
        signIn();
        int before = payments().size();
        CollectionOfMoneyActivity money = open(CollectionOfMoneyActivity.class, new Intent());
        money.findViewById(R.id.ll_channelCompanyName).performClick();
        Intent pickIntent = shadowOf(money).getNextStartedActivityForResult().intent;
        CollectionStoreListActivity picker = open(CollectionStoreListActivity.class, pickIntent);
        row(picker, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(money).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        awaitCalls();
        String company = text(money.getWindow().getDecorView(), R.id.tv_channelCompanyName);
        assertTrue(text(money.getWindow().getDecorView(), R.id.tv_balance).startsWith("￥"));

        money.findViewById(R.id.btn_submit).performClick();
        assertEquals(before, payments().size());
        money.findViewById(R.id.tv_receiptMethod).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "现金").performClick();
        ((EditText) money.findViewById(R.id.et_receiptAmount)).setText("12.345");
        assertEquals("12.34", ((EditText) money.findViewById(R.id.et_receiptAmount)).getText().toString());
        money.findViewById(R.id.btn_submit).performClick();
        awaitCalls();
        assertEquals(Activity.RESULT_OK, shadowOf(money).getResultCode());
        Map<String, Object> saved = payments().get(payments().size() - 1);
        assertEquals(12.34, (double) saved.get("receiptAmount"), 0.001);
        assertEquals("1", saved.get("paymentWayId"));

        CollectOnDeliveryListActivity list = open(CollectOnDeliveryListActivity.class, new Intent());
        assertEquals(2, list.getAdapterLocal().getItemCount());
        assertEquals("1", text(row(list, 0), R.id.tv_num));
        while (shadowOf(list).getNextStartedActivity() != null) ;
        row(list, 0).performClick();
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        View receipt = row(list, 1);
        assertEquals(company, text(receipt, R.id.tv_channelCompanyName));
        assertEquals("￥12.34", text(receipt, R.id.tv_receiptAmount));
        assertEquals("未缴款", text(receipt, R.id.tv_state));
        receipt.performClick();
        CollectOnDeliveryDetailActivity detail = open(CollectOnDeliveryDetailActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("现金", text(detail.getWindow().getDecorView(), R.id.tv_receiptMethod));

        list.findViewById(R.id.layout_receiptMethod).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信").performClick();
        View reset = withText(list.getWindow().getDecorView(), "重置");
        ((ViewGroup) reset.getParent()).getChildAt(1).performClick(); // 筛选, beside 重置
        awaitCalls();
        assertEquals("2", list.getParam().get("paymentWayIds"));
        assertEquals("0", text(row(list, 0), R.id.tv_num));
        reset.performClick();
        awaitCalls();
        assertEquals("", text(list.getWindow().getDecorView(), R.id.tv_receiptMethod));
        assertEquals(null, list.getParam().get("paymentWayIds"));
        assertEquals("3", text(row(list, 0), R.id.tv_num));
    }

    private static List<Map<String, Object>> payments() {
        return server.Store.table("payments");
    }
}
