package com.dordanix.yuerduo.carsale;

import static com.dordanix.yuerduo.carsale.CarSaleLadingTest.open;
import static com.dordanix.yuerduo.carsale.CarSaleLadingTest.row;
import static com.dordanix.yuerduo.carsale.CarSaleLadingTest.text;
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
import com.dordanix.yuerduo.activity.carsale.CarSaleCustomerChooseActivity;
import com.dordanix.yuerduo.activity.carsale.MyCarSaleAddActivity;
import com.dordanix.yuerduo.activity.carsale.MyCarSaleDiscountAddActivity;
import com.dordanix.yuerduo.activity.carsale.MyCarSaleEditActivity;
import com.dordanix.yuerduo.activity.common.CommonListActivity;
import com.dordanix.yuerduo.activity.constants.customer.CustomerChooseActivity;
import com.dordanix.yuerduo.activity.goods.GoodsChooseActivity;
import com.dordanix.yuerduo.activity.intentionalOrder.MyIntentionalOrderAddActivity;
import com.dordanix.yuerduo.activity.intentionalOrder.MyIntentionalOrderListActivity;
import com.dordanix.yuerduo.activity.order.ChooseRebateGoodsListActivity;
import com.dordanix.yuerduo.activity.order.ReturnCashActivity;
import com.dordanix.yuerduo.activity.order.ReturnGoodsActivity;
import com.dordanix.yuerduo.bean.ChannelRelationBean;
import com.dordanix.yuerduo.bean.CustomerAddressBean;
import com.dordanix.yuerduo.bean.GoodsBean;
import com.dordanix.yuerduo.orders.ShadowRxPlatform;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

// A car sale in three steps, an intentional order, and the rules they rest on.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRxPlatform.class, instrumentedPackages = "rx.internal.util")
public class CarSaleOrderTest extends BaseServerTest {
    static void signedIn(String name) throws Exception {
        signIn(name, "123456");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    static <T> T bean(Map<String, Object> row, Class<T> cls) {
        return new Gson().fromJson(new Gson().toJson(row), cls);
    }

    /** Taps the item with this text in the latest dialog (action sheets). */
    static void pick(String label) {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        if (v == null) throw new AssertionError("no item " + label);
        v.performClick();
    }

    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), label);
            if (f != null) return f;
        }
        return null;
    }

    /** Opens the customer chooser from screen a (after the tap that started it), picks storeName and returns its result to a. */
    static <T extends Activity> T pickCustomer(Activity a, Class<T> cls, String storeName) throws Exception {
        Intent pick = shadowOf(a).getNextStartedActivity();
        T chooser = open(cls, pick);
        await(() -> ((CommonListActivity<?>) chooser).getAdapterLocal().getItemCount() > 0);
        List<?> rows = ((CommonListActivity<?>) chooser).getAdapterLocal().getDataList();
        int i = 0;
        while (!storeName.equals(((ChannelRelationBean) rows.get(i)).storeName)) i++;
        row(((CommonListActivity<?>) chooser).getRecyclerView(), i).performClick();
        Intent result = shadowOf(chooser).getResultIntent();
        if (result != null) shadowOf(a).receiveResult(pick, Activity.RESULT_OK, result);
        awaitCalls();
        return chooser;
    }

    /** Taps "添加商品" on screen a, ticks the first goods in the chooser and brings it back with this count. */
    static void addFirstGoods(Activity a, String count) throws Exception {
        a.findViewById(R.id.topBar_right_button).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        GoodsChooseActivity chooser = open(GoodsChooseActivity.class, pick);
        row((RecyclerView) chooser.findViewById(R.id.recyclerView), 0).performClick();
        chooser.findViewById(R.id.topBar_right_button).performClick();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        ((EditText) row((RecyclerView) a.findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_count)).setText(count);
    }

    /** The discount screen as the car sale's first step opens it for customer 101, its first address and this cart (goodsId, count). */
    static MyCarSaleDiscountAddActivity discountScreen(int goodsId, int count) throws Exception {
        Map<String, Object> line = new java.util.LinkedHashMap<>(Store.find("goods", "goodsId", goodsId));
        line.put("count", count);
        Intent start = new Intent().putExtra("priorityType", 1)
                .putExtra("customer", bean(Store.find("customers", "memberId", 101), ChannelRelationBean.class))
                .putExtra("address", bean(Store.find("customer_addresses", "addressId", 1), CustomerAddressBean.class))
                .putExtra("goodsListJson", new Gson().toJson(List.of(line)));
        return open(MyCarSaleDiscountAddActivity.class, start);
    }

    static Map<String, Object> lastOrder() {
        List<Map<String, Object>> orders = Store.table("orders");
        return orders.get(orders.size() - 1);
    }

    static double num(Object o) {
        return ((Number) o).doubleValue();
    }

    @Test
    public void carSaleInThreeStepsIsStoredWithWipeZeroAndPayment() throws Exception {
        signedIn("zhangsan");
        // The car sale's first step, as the car-sale order list's "新增" opens it
        MyCarSaleAddActivity add = open(MyCarSaleAddActivity.class, new Intent());
        add.findViewById(R.id.customName).performClick();
        pickCustomer(add, CarSaleCustomerChooseActivity.class, "华联超市(人民路店)");
        assertEquals("浙江省杭州市上城区人民路18号后门仓库", text(add, R.id.tv_address));
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_tag_cuxiao).getVisibility());
        addFirstGoods(add, "10");
        assertEquals("￥240.00", text(add, R.id.tv_price_total));
        add.findViewById(R.id.tv_priority).performClick();
        pick("高");
        add.findViewById(R.id.bt_next).performClick();
        Intent toDiscount = shadowOf(add).getNextStartedActivity();

        // Second step: promotion (-20), cash coupon C2 (10% of the water, 24), invoice from the customer
        MyCarSaleDiscountAddActivity discount = open(MyCarSaleDiscountAddActivity.class, toDiscount);
        await(() -> text(discount, R.id.cash_des).startsWith("可用券"));
        assertEquals("高", text(discount, R.id.tv_priority));
        assertEquals("￥220.00", text(discount, R.id.tv_price_real));
        assertEquals("可用券×2", text(discount, R.id.cash_des));
        discount.findViewById(R.id.rl_return_cash).performClick();
        Intent toCash = shadowOf(discount).getNextStartedActivity();
        ReturnCashActivity cash = open(ReturnCashActivity.class, toCash);
        row(cash.getRecyclerView(), 1).performClick();
        shadowOf(discount).receiveResult(toCash, Activity.RESULT_OK, shadowOf(cash).getResultIntent());
        assertEquals("￥196.00", text(discount, R.id.tv_price_real));
        discount.findViewById(R.id.bt_conform_order).performClick();
        Intent toEdit = shadowOf(discount).getNextStartedActivity();
        @SuppressWarnings("unchecked") Map<String, String> params = (Map<String, String>) toEdit.getSerializableExtra("params");
        assertTrue(params.get("cashCouponGoodsJson").contains("悦尔多纯净水550ml"));

        // Third step: wipe 6, paid 190 in cash, submit
        MyCarSaleEditActivity edit = open(MyCarSaleEditActivity.class, toEdit);
        assertEquals("196.00", text(edit, R.id.et_should_amount));
        ((EditText) edit.findViewById(R.id.et_cutMoney)).setText("6");
        assertEquals("190.00", text(edit, R.id.et_should_amount));
        ((EditText) edit.findViewById(R.id.et_paidMoney)).setText("190");
        edit.findViewById(R.id.tv_paidMethod).performClick();
        pick("现金");
        assertEquals("0.00", text(edit, R.id.tv_receivableAmount));
        int before = Store.table("orders").size();
        edit.findViewById(R.id.btnSubmit).performClick();
        awaitCalls();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, Store.table("orders").size());
        Map<String, Object> o = lastOrder();
        assertEquals(2, ((Number) o.get("orderStyle")).intValue());
        assertEquals(3, ((Number) o.get("priority")).intValue());
        assertEquals(190.0, num(o.get("orderAmount")), 0.001);
        assertEquals(24.0, num(o.get("cashCouponAmount")), 0.001);
        assertEquals(190.0, num(o.get("orderPaid")), 0.001);
        assertEquals(0.0, num(o.get("pendingAmount")), 0.001);
        assertEquals("1", o.get("paymentWayId"));
        assertEquals("华联超市有限公司", o.get("invoiceTitle"));

        shadowOf(discount).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        shadowOf(add).receiveResult(toDiscount, Activity.RESULT_OK, shadowOf(discount).getResultIntent());
        assertTrue(edit.isFinishing() && discount.isFinishing() && add.isFinishing());
    }

    @Test
    public void goodsCouponAddsItsGoodsToTheCountAndTheOrder() throws Exception {
        signedIn("zhangsan");
        MyCarSaleDiscountAddActivity discount = discountScreen(2, 4);
        await(() -> text(discount, R.id.ticket_des).startsWith("可用券"));
        assertEquals("4件", text(discount, R.id.tv_goods_num));
        discount.findViewById(R.id.rl_return_ticket).performClick();
        Intent toTicket = shadowOf(discount).getNextStartedActivity();
        ReturnGoodsActivity ticket = open(ReturnGoodsActivity.class, toTicket);
        row(ticket.getRecyclerView(), 0).performClick();
        shadowOf(discount).receiveResult(toTicket, Activity.RESULT_OK, shadowOf(ticket).getResultIntent());
        assertEquals(1, ((ViewGroup) discount.findViewById(R.id.ll_return_ticket)).getChildCount());
        assertEquals("5件", text(discount, R.id.tv_goods_num));
        discount.findViewById(R.id.bt_conform_order).performClick();
        @SuppressWarnings("unchecked") Map<String, String> params = (Map<String, String>) shadowOf(discount).getNextStartedActivity().getSerializableExtra("params");
        assertEquals("G1", params.get("goodsCouponId"));
        assertTrue(params.get("goodsCouponGoodsJson").contains("悦尔多橙汁1L"));
    }

    @Test
    public void rebateGoodsOfAChosenRebateTypeJoinTheOrder() throws Exception {
        signedIn("zhangsan");
        MyCarSaleDiscountAddActivity discount = discountScreen(1, 20);
        assertEquals("￥460.00", text(discount, R.id.tv_price_real));
        discount.findViewById(R.id.rl_return_rebate).performClick();
        pick("年度返利");
        awaitCalls();
        Intent toRebate = shadowOf(discount).getNextStartedActivity();
        ChooseRebateGoodsListActivity rebate = open(ChooseRebateGoodsListActivity.class, toRebate);
        ViewGroup content = rebate.findViewById(R.id.layout_goods_content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (((GoodsBean) content.getChildAt(i).getTag()).goodsId == 1) content.getChildAt(i).findViewById(R.id.iv_goods_add).performClick();
        rebate.findViewById(R.id.btn_ok).performClick();
        awaitCalls();
        shadowOf(discount).receiveResult(toRebate, Activity.RESULT_OK, shadowOf(rebate).getResultIntent());
        assertEquals("￥24.00", text(discount, R.id.rebate_des));
        assertEquals(1, ((ViewGroup) discount.findViewById(R.id.ll_return_rebate)).getChildCount());
        assertEquals("21件", text(discount, R.id.tv_goods_num));
        assertEquals("￥484.00", text(discount, R.id.tv_price_real));
        discount.findViewById(R.id.bt_conform_order).performClick();
        @SuppressWarnings("unchecked") Map<String, String> params = (Map<String, String>) shadowOf(discount).getNextStartedActivity().getSerializableExtra("params");
        assertEquals("1", params.get("rebateCategoryId"));
        assertTrue(params.get("goodsRebateGoodsJson").contains("悦尔多纯净水550ml"));
    }

    @Test
    public void withoutACarSalePolicyNoWipeZeroAndNoCredit() throws Exception {
        signedIn("lisi"); // no car-sale policy for this salesman
        HashMap<String, String> params = new HashMap<>();
        params.put("totalPrice", "100.0");
        params.put("rebateTotal", "0.0");
        MyCarSaleEditActivity edit = open(MyCarSaleEditActivity.class, new Intent().putExtra("params", params).putExtra("accountType", 2));
        assertEquals("政策获取失败", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_cutMoney)).setText("5");
        assertEquals("抹零金额不能超过0.00", ShadowToast.getTextOfLatestToast());
        assertEquals("100.00", text(edit, R.id.tv_receivableAmount));
        int before = Store.table("orders").size();
        edit.findViewById(R.id.btnSubmit).performClick();
        awaitCalls();
        assertEquals("不允许赊销", ShadowToast.getTextOfLatestToast());
        assertEquals(before, Store.table("orders").size());
        // a lone "." counts as no amount, and paying more than is due leaves 0.00 receivable after the wipe-zero is set
        ((EditText) edit.findViewById(R.id.et_paidMoney)).setText(".");
        ((EditText) edit.findViewById(R.id.et_cutMoney)).setText(".");
        assertEquals("100.00", text(edit, R.id.tv_receivableAmount));
        ((EditText) edit.findViewById(R.id.et_paidMoney)).setText("120");
        ((EditText) edit.findViewById(R.id.et_cutMoney)).setText("0");
        assertEquals("0.00", text(edit, R.id.tv_receivableAmount));
    }

    @Test
    public void cashCouponNotOfPercentTypeTakesItsWholeBalance() throws Exception {
        signedIn("zhangsan");
        // C1 (cashType 2, balance 20) takes its whole 20 off even where 5% of the goods (12) would be less
        Map<String, Object> c1 = Store.find("return_cash", "id", "C1");
        Object usePercent = c1.put("usePercent", 5.0);
        try {
            MyCarSaleDiscountAddActivity discount = discountScreen(1, 10);
            await(() -> text(discount, R.id.cash_des).startsWith("可用券"));
            assertEquals("￥220.00", text(discount, R.id.tv_price_real));
            discount.findViewById(R.id.rl_return_cash).performClick();
            Intent toCash = shadowOf(discount).getNextStartedActivity();
            ReturnCashActivity cash = open(ReturnCashActivity.class, toCash);
            row(cash.getRecyclerView(), 0).performClick();
            shadowOf(discount).receiveResult(toCash, Activity.RESULT_OK, shadowOf(cash).getResultIntent());
            assertEquals("满200返20元现金券", text(discount, R.id.cash_des));
            assertEquals("￥200.00", text(discount, R.id.tv_price_real));
        } finally {
            c1.put("usePercent", usePercent);
        }
    }

    @Test
    public void intentionalOrderFromTheListIsStored() throws Exception {
        signedIn("zhangsan");
        MyIntentionalOrderListActivity list = open(MyIntentionalOrderListActivity.class, new Intent());
        list.findViewById(R.id.topBar_right_button).performClick();
        CustomerChooseActivity chooser = pickCustomer(list, CustomerChooseActivity.class, "顺达食品经销部");
        MyIntentionalOrderAddActivity add = open(MyIntentionalOrderAddActivity.class, shadowOf(chooser).getNextStartedActivity());
        assertEquals("浙江省杭州市余杭区临平大道200号", text(add, R.id.tv_address));
        addFirstGoods(add, "3");
        add.findViewById(R.id.bt_next).performClick();
        awaitCalls();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> o = lastOrder();
        assertEquals(10, ((Number) o.get("orderStyle")).intValue());
        assertTrue(Store.same(o.get("customerId"), 105));
        assertEquals(72.0, num(o.get("orderAmount")), 0.001);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
    }
}
