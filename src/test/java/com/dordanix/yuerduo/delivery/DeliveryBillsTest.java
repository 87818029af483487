package com.dordanix.yuerduo.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.order.DeliveryChangeGoodsAddActivity;
import com.dordanix.yuerduo.activity.order.DeliveryChangeGoodsDetailActivity;
import com.dordanix.yuerduo.activity.order.DeliveryChangeGoodsListActivity;
import com.dordanix.yuerduo.activity.order.DeliveryReturnGoodsDetailActivity;
import com.dordanix.yuerduo.activity.order.DeliveryReturnGoodsListActivity;
import com.dordanix.yuerduo.activity.order.MyAvailableSaleListActivity;
import com.dordanix.yuerduo.activity.order.MyNeedListActivity;
import com.dordanix.yuerduo.activity.order.MyNeedOrderSelectListActivity;
import com.dordanix.yuerduo.activity.order.MyWhiteStripsListActivity;
import com.dordanix.yuerduo.activity.order.goods.DeliveryGoodsChooseActivity;
import com.dordanix.yuerduo.bean.ChannelRelationBean;
import com.dordanix.yuerduo.bean.MyNeedBean;
import com.dordanix.yuerduo.bean.WhiteStripsBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Store;

// Exchange/return orders (add, list, cancel), needs, available-sale needs, IOUs.
@RunWith(RobolectricTestRunner.class)
public class DeliveryBillsTest extends DeliveryTestBase {
    @Test
    public void addAnExchangeOrderWithPickedGoods() throws Exception {
        DeliveryChangeGoodsAddActivity add = open(DeliveryChangeGoodsAddActivity.class, new Intent().putExtra("type", "0"));
        assertEquals("新增换货单", text(add.getWindow().getDecorView(), R.id.topBar_title));
        add.findViewById(R.id.bt_next).performClick();
        assertEquals("请先选择客户", ShadowToast.getTextOfLatestToast());

        ChannelRelationBean customer = bean(Store.find("customers", "channelid", 1), ChannelRelationBean.class);
        add.findViewById(R.id.customName).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("customer", customer));
        add.findViewById(R.id.topBar_right_button).performClick();
        DeliveryGoodsChooseActivity choose = follow(add, DeliveryGoodsChooseActivity.class);
        assertEquals("悦尔多纯净水550ml", text(row((RecyclerView) choose.findViewById(R.id.recyclerView), 0), R.id.tv_goodsName));
        row((RecyclerView) choose.findViewById(R.id.recyclerView), 0).performClick();
        // a checked goods hidden by the search filter is still returned on confirm
        ((EditText) choose.findViewById(R.id.et_search)).setText("橙汁");
        choose.findViewById(R.id.topBar_right_button).performClick();
        assertEquals(1, ((List<?>) shadowOf(choose).getResultIntent().getSerializableExtra("goodsList")).size());
        shadowOf(add).receiveResult(new Intent(add, DeliveryGoodsChooseActivity.class), Activity.RESULT_OK, shadowOf(choose).getResultIntent());

        View goods = row((RecyclerView) add.findViewById(R.id.recyclerView), 0);
        assertEquals("悦尔多纯净水550ml", text(goods, R.id.tv_title));
        ((EditText) goods.findViewById(R.id.tv_package_count)).setText("2");
        ((EditText) goods.findViewById(R.id.tv_count)).setText("3");
        assertEquals("小计：￥51.00", text(goods, R.id.tv_small_total));
        add.findViewById(R.id.bt_next).performClick();
        awaitCalls();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> bills = Store.table("change_goods");
        Map<String, Object> bill = bills.get(bills.size() - 1);
        assertEquals(customer.bakname, bill.get("channelName"));
        assertEquals(51.0, ((Number) bill.get("totalAmount")).doubleValue(), 0.001);
        assertEquals(5L, ((Number) bill.get("totalNum")).longValue());

        DeliveryChangeGoodsListActivity list = open(DeliveryChangeGoodsListActivity.class, null);
        row(list.getRecyclerView(), 0).performClick();
        DeliveryChangeGoodsDetailActivity detail = follow(list, DeliveryChangeGoodsDetailActivity.class);
        assertEquals("2箱3瓶", text(detail.getWindow().getDecorView(), R.id.tv_goodsNum));
    }

    @Test
    public void cancelADoneExchangeOrderFromTheList() throws Exception {
        DeliveryChangeGoodsListActivity list = open(DeliveryChangeGoodsListActivity.class, null);
        int last = list.getAdapterLocal().getItemCount() - 1;
        assertEquals("HH20261201", text(row(list.getRecyclerView(), last), R.id.tv_title_small));
        row(list.getRecyclerView(), last).performClick();
        DeliveryChangeGoodsDetailActivity detail = follow(list, DeliveryChangeGoodsDetailActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_cancel).getVisibility());
        detail.findViewById(R.id.btn_cancel).performClick();
        awaitCalls();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3L, ((Number) Store.find("change_goods", "billCode", "HH20261201").get("billState")).longValue());
    }

    @Test
    public void returnOrdersFilterByStateAndCancel() throws Exception {
        DeliveryReturnGoodsListActivity list = open(DeliveryReturnGoodsListActivity.class, null);
        list.findViewById(R.id.layout_order_state).performClick();
        tapInDialog("待审核");
        tap(list.getWindow().getDecorView(), "筛选");
        awaitCalls();
        assertEquals(0, list.getAdapterLocal().getItemCount());
        list.findViewById(R.id.layout_order_state).performClick();
        tapInDialog("已完成");
        tap(list.getWindow().getDecorView(), "筛选");
        awaitCalls();
        assertEquals(1, list.getAdapterLocal().getItemCount());
        row(list.getRecyclerView(), 0).performClick();
        DeliveryReturnGoodsDetailActivity detail = follow(list, DeliveryReturnGoodsDetailActivity.class);
        assertEquals("1箱2瓶", text(detail.getWindow().getDecorView(), R.id.tv_goodsNum));
        detail.findViewById(R.id.btn_cancel).performClick();
        awaitCalls();
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1L, ((Number) Store.find("return_goods", "billCode", "TH20261201").get("redFlushingType")).longValue());
    }

    @Test
    public void needsNarrowToPickedOrdersAndAvailableSale() throws Exception {
        MyNeedListActivity needs = open(MyNeedListActivity.class, new Intent().putExtra("title", "我的需求"));
        MyNeedBean water = (MyNeedBean) needs.getAdapterLocal().getDataList().get(0);
        assertEquals("14箱", water.orderNumStr);
        assertEquals("6箱", water.needNumStr);
        needs.findViewById(R.id.topBar_right_button).performClick();
        MyNeedOrderSelectListActivity pick = follow(needs, MyNeedOrderSelectListActivity.class);
        assertEquals(2, pick.getAdapterLocal().getItemCount());
        row(pick.getRecyclerView(), 1).performClick();
        pick.findViewById(R.id.topBar_right_button).performClick();
        shadowOf(needs).receiveResult(new Intent(needs, MyNeedOrderSelectListActivity.class), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        awaitCalls();
        assertEquals("102", needs.getParam().get("orderIds[]"));
        assertEquals(1, needs.getAdapterLocal().getItemCount());
        assertEquals("4箱", ((MyNeedBean) needs.getAdapterLocal().getDataList().get(0)).orderNumStr);

        MyAvailableSaleListActivity sale = open(MyAvailableSaleListActivity.class, null);
        assertEquals(3, sale.getAdapterLocal().getItemCount());
        assertEquals("6箱", ((MyNeedBean) sale.getAdapterLocal().getDataList().get(1)).needNumStr);
    }

    @Test
    public void iousShowTotalsFirstAndOpenTheDelivery() throws Exception {
        MyWhiteStripsListActivity ious = open(MyWhiteStripsListActivity.class, null);
        List<?> rows = ious.getAdapterLocal().getDataList();
        assertEquals(2, rows.size());
        assertEquals(1, ((WhiteStripsBean) rows.get(0)).getTotalRow());
        row(ious.getRecyclerView(), 0).performClick();
        assertEquals(null, shadowOf(ious).getNextStartedActivity());
        row(ious.getRecyclerView(), 1).performClick();
        awaitCalls();
        Intent detail = shadowOf(ious).getNextStartedActivity();
        assertEquals("com.dordanix.yuerduo.activity.order.DeliveryDetailActivity", detail.getComponent().getClassName());
        assertTrue(detail.hasExtra("OrderBean"));
    }
}
