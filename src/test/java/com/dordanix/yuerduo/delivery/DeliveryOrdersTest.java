package com.dordanix.yuerduo.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.order.DeliveryCollectionOfMoney2Activity;
import com.dordanix.yuerduo.activity.order.DeliveryDetailActivity;
import com.dordanix.yuerduo.activity.order.DeliveryIndexActivity;
import com.dordanix.yuerduo.activity.order.DeliveryOrderClaimMultiSelectActivity;
import com.dordanix.yuerduo.activity.order.DeliveryOrderFreightListActivity;
import com.dordanix.yuerduo.activity.order.DeliveryOrderListActivity;
import com.dordanix.yuerduo.activity.order.DeliverySignNameLandscopeActivity;
import com.dordanix.yuerduo.bean.DeliveryOrderBean;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

// Dashboard, my deliveries, detail and claim, batch claim, sign and collect, freight.
@RunWith(RobolectricTestRunner.class)
public class DeliveryOrdersTest extends DeliveryTestBase {
    private static DeliveryOrderBean delivery(String id) {
        return bean(Store.find("deliveries", "id", id), DeliveryOrderBean.class);
    }

    @Test
    public void dashboardShowsCountsAndOpensMyDeliveries() throws Exception {
        DeliveryIndexActivity index = open(DeliveryIndexActivity.class, new Intent().putExtra("title", "送货"));
        View root = index.getWindow().getDecorView();
        assertEquals(String.valueOf(Store.where("deliveries", "orderState", "20").size()), text(root, R.id.tv_delivery_num));
        assertEquals(6, ((RecyclerView) index.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        index.findViewById(R.id.tv_delivery_order_sum).performClick();
        DeliveryOrderListActivity list = follow(index, DeliveryOrderListActivity.class);
        assertEquals("配送", text(list.getWindow().getDecorView(), R.id.topBar_title));
        // only the caller's orders: 万家福 (id 3) is zhangsan's, 宁波三江 (id 6) another driver's
        List<?> rows = list.getAdapterLocal().getDataList();
        assertTrue(rows.stream().anyMatch(r -> "3".equals(((DeliveryOrderBean) r).id)));
        assertTrue(rows.stream().noneMatch(r -> "6".equals(((DeliveryOrderBean) r).id)));
        row(list.getRecyclerView(), 0).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DeliveryDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void claimOneFromItsDetail() throws Exception {
        DeliveryDetailActivity detail = open(DeliveryDetailActivity.class, new Intent().putExtra("OrderBean", delivery("1")));
        TextView button = detail.findViewById(R.id.to_sign_order);
        assertEquals("认领", button.getText().toString());
        button.performClick();
        awaitCalls();
        Map<String, Object> row = Store.find("deliveries", "id", "1");
        assertEquals("30", row.get("orderState"));
        assertTrue(Store.same(row.get("deliveryPersonId"), 1));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void batchClaimNeedsASelectionThenClaimsIt() throws Exception {
        DeliveryOrderClaimMultiSelectActivity claim = open(DeliveryOrderClaimMultiSelectActivity.class, new Intent().putExtra("title", "抢单"));
        claim.findViewById(R.id.topBar_right_button).performClick();
        assertEquals("请选择订单", ShadowToast.getTextOfLatestToast());
        DeliveryOrderBean first = (DeliveryOrderBean) claim.getAdapterLocal().getDataList().get(0);
        row(claim.getRecyclerView(), 0).findViewById(R.id.layout_check).performClick();
        assertTrue(text(claim.getWindow().getDecorView(), R.id.tv_order_select_sum).startsWith("已选："));
        claim.findViewById(R.id.topBar_right_button).performClick();
        awaitCalls();
        assertEquals("认领成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Store.same(Store.find("deliveries", "id", first.id).get("deliveryPersonId"), 1));
    }

    @Test
    public void signThenCollectPartOfThePayment() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.17);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        DeliveryDetailActivity detail = open(DeliveryDetailActivity.class, new Intent().putExtra("OrderBean", delivery("3")));
        detail.findViewById(R.id.to_sign_order).performClick();
        DeliverySignNameLandscopeActivity sign = follow(detail, DeliverySignNameLandscopeActivity.class);
        Bitmap stroke = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        stroke.eraseColor(0xFF000000);
        ((SignaturePad) sign.findViewById(R.id.signature_padlandscape)).setSignatureBitmap(stroke);
        sign.findViewById(R.id.topBar_right_button).performClick();
        awaitCalls();
        DeliveryCollectionOfMoney2Activity collect = follow(sign, DeliveryCollectionOfMoney2Activity.class);
        assertEquals("300.0", text(collect.getWindow().getDecorView(), R.id.et_AmountReceivable));

        collect.findViewById(R.id.tv_receiptMethod).performClick();
        tapInDialog("现金");
        ((EditText) collect.findViewById(R.id.et_paidAmount)).setText("");
        collect.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入实收金额", ShadowToast.getTextOfLatestToast());

        // a lone decimal point typed as the paid amount stays in the field while typing goes on
        ((EditText) collect.findViewById(R.id.et_paidAmount)).setText(".");
        assertEquals(".", text(collect.getWindow().getDecorView(), R.id.et_paidAmount));
        ((EditText) collect.findViewById(R.id.et_paidAmount)).setText("200.456");
        assertEquals("200.45", text(collect.getWindow().getDecorView(), R.id.et_paidAmount));
        assertEquals("99.55", text(collect.getWindow().getDecorView(), R.id.et_whiteNoteAmount));
        collect.findViewById(R.id.btn_submit).performClick();
        awaitCalls();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = Store.find("deliveries", "id", "3");
        assertEquals("70", row.get("orderState"));
        assertEquals(200.45, ((Number) ((Map<?, ?>) row.get("order")).get("orderPaid")).doubleValue(), 0.001);
        assertTrue(String.valueOf(row.get("deliveryDoneImage")).startsWith("/files/"));
        assertTrue(Store.where("ious", "orderSn", "DD20261203").stream().anyMatch(r -> ((Number) r.get("receiptAmount")).doubleValue() == 99.55));
    }

    @Test
    public void freightListFiltersByDaysAndCustomer() throws Exception {
        DeliveryOrderFreightListActivity freight = open(DeliveryOrderFreightListActivity.class, null);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        freight.findViewById(R.id.layout_order_start_date).performClick();
        freight.getPvTime().setTime(day.parse("2026-12-01"));
        tapInDialog("确定");
        freight.findViewById(R.id.layout_order_end_date).performClick();
        freight.getPvTime().setTime(day.parse("2026-12-31"));
        tapInDialog("确定");
        ((EditText) freight.findViewById(R.id.tv_storeName)).setText("顺达");
        tap(freight.getWindow().getDecorView(), "筛选");
        awaitCalls();
        assertEquals(2, freight.getAdapterLocal().getItemCount());
        assertEquals("￥15.00", text(row(freight.getRecyclerView(), 1), R.id.tv_freight_money));
    }
}
