package com.dordanix.yuerduo.damagetransfer;

import static com.dordanix.yuerduo.facility.FacilityCollectTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.common.CommonListActivity;
import com.dordanix.yuerduo.activity.goods.GoodsChooseActivity;
import com.dordanix.yuerduo.activity.reportDamage.ReportDamageListActivity;
import com.dordanix.yuerduo.activity.reportDamage.ReportDamageManageListActivity;
import com.dordanix.yuerduo.activity.reportDamage.ReportDamageOrderAddActivity;
import com.dordanix.yuerduo.activity.reportDamage.ReportDamageOrderDetailActivity;
import com.dordanix.yuerduo.activity.transferOrder.TransferAddActivity;
import com.dordanix.yuerduo.activity.transferOrder.TransferCheckListActivity;
import com.dordanix.yuerduo.activity.transferOrder.TransferCustomerChooseActivity;
import com.dordanix.yuerduo.activity.transferOrder.TransferListActivity;
import com.dordanix.yuerduo.activity.transferOrder.TransferOrderDetailActivity;
import com.dordanix.yuerduo.activity.transferOrder.goods.TransferGoodsChooseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class DamageTransferTest extends BaseServerTest {
    @Test
    public void reportDamagedGoods() throws Exception {
        signIn();
        ReportDamageOrderAddActivity add = Robolectric.buildActivity(ReportDamageOrderAddActivity.class).setup().get();
        awaitCalls();
        pickCustomer(add, R.id.customName, "好又多");
        add.findViewById(R.id.topBar_right_button).performClick();
        Intent toGoods = shadowOf(add).getNextStartedActivity();
        GoodsChooseActivity choose = Robolectric.buildActivity(GoodsChooseActivity.class, toGoods).setup().get();
        awaitCalls();
        layout(choose.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        choose.findViewById(R.id.topBar_right_button).performClick();
        shadowOf(add).receiveResult(toGoods, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        View row = layout(add.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView;
        // picked goods start with no packs reported (the pack size is not a count)
        assertEquals("0", ((EditText) row.findViewById(R.id.tv_count)).getText().toString());
        ((EditText) row.findViewById(R.id.tv_base_count)).setText("5");
        row.findViewById(R.id.iv_add).performClick();
        assertEquals("￥29.00", text(add, R.id.tv_price_total));
        int before = Store.table("report_damage_orders").size();
        add.findViewById(R.id.bt_next).performClick();
        awaitCalls();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> saved = Store.table("report_damage_orders").get(before);
        assertEquals("好又多商贸", saved.get("customerName"));
        assertEquals(29.0, ((Number) saved.get("totalAmount")).doubleValue(), 0.001);
        assertEquals(5.0, ((Number) ((List<Map<String, Object>>) saved.get("childList")).get(0).get("baseUnitNum")).doubleValue(), 0.001);
    }

    @Test
    public void browseMyDamageReportsAndCancelOne() throws Exception {
        signIn();
        Map<String, Object> mine = order("report_damage_orders", 1, "customerName", "华联超市有限公司");
        ReportDamageListActivity list = Robolectric.buildActivity(ReportDamageListActivity.class).setup().get();
        awaitCalls();
        View row = row(list, 0);
        assertEquals(mine.get("billCode"), text(row, R.id.tv_title_small));
        assertEquals("待审核", text(row, R.id.tv_state));
        row.performClick();
        awaitCalls();
        ReportDamageOrderDetailActivity detail = Robolectric.buildActivity(ReportDamageOrderDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        awaitCalls();
        assertEquals("报损客户：华联超市有限公司", text(detail, R.id.tv_name));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_cancel).getVisibility());
        detail.findViewById(R.id.btn_cancel).performClick();
        awaitCalls();
        assertEquals(4, ((Number) mine.get("status")).intValue());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void approveDamageReport() throws Exception {
        signIn();
        Map<String, Object> theirs = order("report_damage_orders", 2, "customerName", "万家福烟酒商行");
        ReportDamageManageListActivity list = Robolectric.buildActivity(ReportDamageManageListActivity.class).setup().get();
        awaitCalls();
        row(list, 0).performClick();
        ReportDamageOrderDetailActivity detail = Robolectric.buildActivity(ReportDamageOrderDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        awaitCalls();
        assertEquals(View.GONE, detail.findViewById(R.id.btn_cancel).getVisibility());
        detail.findViewById(R.id.btn_agree).performClick();
        awaitCalls();
        assertEquals(2, ((Number) theirs.get("status")).intValue());
        assertEquals("张三", theirs.get("operatorName"));
    }

    @Test
    public void createTransferBetweenTwoCustomers() throws Exception {
        signIn();
        TransferAddActivity add = Robolectric.buildActivity(TransferAddActivity.class).setup().get();
        awaitCalls();
        pickCustomer(add, R.id.customOutName, "华联");
        pickCustomer(add, R.id.customInName, "万家福");
        add.findViewById(R.id.topBar_right_button).performClick();
        Intent toGoods = shadowOf(add).getNextStartedActivity();
        TransferGoodsChooseActivity choose = Robolectric.buildActivity(TransferGoodsChooseActivity.class, toGoods).setup().get();
        awaitCalls();
        View goods = layout(choose.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("悦尔多纯净水550ml", text(goods, R.id.tv_goodsName));
        goods.performClick();
        choose.findViewById(R.id.topBar_right_button).performClick();
        shadowOf(add).receiveResult(toGoods, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        View row = layout(add.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("悦尔多纯净水550ml", text(row, R.id.tv_goods_title));
        row.findViewById(R.id.iv_goods_package_add).performClick();
        ((EditText) row.findViewById(R.id.tv_count)).setText("3");
        // switching the type re-totals the in-amount: zero as a gift, the goods' in-prices again as a normal transfer
        add.findViewById(R.id.shipping_type_ll).performClick();
        pick("转赠品");
        assertEquals("￥0.00", text(add, R.id.tv_in_price));
        assertEquals("￥27.00", text(add, R.id.tv_price_differences));
        add.findViewById(R.id.shipping_type_ll).performClick();
        pick("普通");
        assertEquals("￥27.00", text(add, R.id.tv_in_price));
        int before = Store.table("transfer_orders").size();
        add.findViewById(R.id.bt_next).performClick();
        awaitCalls();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> saved = Store.table("transfer_orders").get(before);
        assertEquals("华联超市有限公司", saved.get("outCustomerName"));
        assertEquals("万家福烟酒商行", saved.get("inCustomerName"));
        assertEquals(27.0, ((Number) ((List<Map<String, Object>>) saved.get("childList")).get(0).get("goodsNum")).doubleValue(), 0.001);
        assertEquals(27.0, ((Number) saved.get("totalAmountIn")).doubleValue(), 0.001);
    }

    @Test
    public void browseMyTransfersAndCancelOne() throws Exception {
        signIn();
        Map<String, Object> mine = order("transfer_orders", 1, "outCustomerName", "好又多商贸");
        TransferListActivity list = Robolectric.buildActivity(TransferListActivity.class).setup().get();
        awaitCalls();
        assertEquals("好又多商贸", text(row(list, 0), R.id.tv_title_out));
        row(list, 0).performClick();
        awaitCalls();
        TransferOrderDetailActivity detail = Robolectric.buildActivity(TransferOrderDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        awaitCalls();
        assertEquals("￥30.00", text(detail, R.id.tv_out_price));
        detail.findViewById(R.id.btn_cancel).performClick();
        awaitCalls();
        assertEquals(4, ((Number) mine.get("status")).intValue());
    }

    @Test
    public void rejectTransferOrderAndOnlyOwnOrdersCancel() throws Exception {
        signIn();
        Map<String, Object> theirs = order("transfer_orders", 2, "outCustomerName", "联华连锁超市");
        TransferCheckListActivity list = Robolectric.buildActivity(TransferCheckListActivity.class).setup().get();
        awaitCalls();
        row(list, 0).performClick();
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        TransferOrderDetailActivity detail = Robolectric.buildActivity(TransferOrderDetailActivity.class, toDetail).setup().get();
        awaitCalls();
        detail.findViewById(R.id.btn_cancel).performClick();
        awaitCalls();
        assertEquals("只能取消自己的单据", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_reject).performClick();
        awaitCalls();
        assertEquals(5, ((Number) theirs.get("status")).intValue());
    }

    /** A pending order created today by the given user (1 zhangsan, 2 lisi), with one goods line of 30.00. */
    private static Map<String, Object> order(String table, long createrId, String nameKey, String name) {
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("goodsName", "悦尔多纯净水550ml");
        line.put("goodsNum", 30L);
        line.put("outPrice", 1.0);
        line.put("unit", "瓶");
        line.put("goodsAmount", 30.0);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("billCode", "T" + System.nanoTime());
        o.put("status", 1L);
        o.put("storeId", 1L);
        o.put("createrId", createrId);
        o.put(nameKey, name);
        o.put("addtimeStr", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60_000)));
        o.put("childList", new ArrayList<>(List.of(line)));
        return Store.insert(table, o);
    }

    /** Opens the customer picker from the field, searches for the name, taps the row and hands the result back. */
    private static void pickCustomer(Activity screen, int field, String name) throws Exception {
        screen.findViewById(field).performClick();
        Intent toPicker = shadowOf(screen).getNextStartedActivity();
        TransferCustomerChooseActivity picker = Robolectric.buildActivity(TransferCustomerChooseActivity.class, toPicker).setup().get();
        awaitCalls();
        ((EditText) picker.findViewById(R.id.et_search)).setText(name);
        row(picker, 0).performClick();
        shadowOf(screen).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /** Taps the item with this text in the latest dialog (action sheets). */
    private static void pick(String label) {
        View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        if (item == null) throw new AssertionError("no item " + label);
        item.performClick();
    }

    private static RecyclerView layout(View view) {
        RecyclerView list = (RecyclerView) view;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static View row(CommonListActivity<?> activity, int position) {
        return layout(activity.getRecyclerView()).findViewHolderForAdapterPosition(activity.getRecyclerView().getHeaderViews().size() + position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
