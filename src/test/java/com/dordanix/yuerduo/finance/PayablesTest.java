package com.dordanix.yuerduo.finance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.prepayments.MyReceivablesListActivity;
import com.dordanix.yuerduo.activity.prepayments.PaymentDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayablesTest extends FinanceTestBase {
    private MyReceivablesListActivity open() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyReceivablesListActivity.class).putExtra("title", "我的应交款");
        MyReceivablesListActivity activity = Robolectric.buildActivity(MyReceivablesListActivity.class, intent).setup().get();
        awaitCalls();
        return activity;
    }

    @Test
    public void unpaidPayablesWithTotalsOpenTheCollectedPayment() throws Exception {
        MyReceivablesListActivity activity = open();
        assertEquals(3, activity.getAdapterLocal().getItemCount());
        assertEquals("2", text(row(activity, 0), R.id.tv_jianshu));
        assertEquals("￥600.00", text(row(activity, 0), R.id.tv_zongjine));
        View payment = row(activity, 2);
        assertEquals("未缴款", text(payment, R.id.tv_state));
        assertEquals("现金", text(payment, R.id.tv_receiptMethod));
        row(activity, 0).performClick();
        payment.performClick();
        awaitCalls();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentDetailActivity.class.getName(), started.getComponent().getClassName());
        PaymentDetailActivity detail = Robolectric.buildActivity(PaymentDetailActivity.class, started).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("华联超市有限公司", text(root, R.id.tv_channelCompanyName));
        assertEquals("人民路18号", text(root, R.id.tv_addressDetail));
        assertEquals("￥100.00", text(root, R.id.tv_receiptAmount));
    }

    @Test
    public void paidStateFilterAsksTheServerForHandedInRows() throws Exception {
        MyReceivablesListActivity activity = open();
        activity.setPayinState("2");
        activity.getRecyclerView().forceRefresh();
        awaitCalls();
        assertEquals("2", activity.getParam().get("payinState"));
        assertEquals(2, activity.getAdapterLocal().getItemCount());
        assertEquals("订单收款 SO2026000007", text(row(activity, 1), R.id.tv_describe));
    }
}
