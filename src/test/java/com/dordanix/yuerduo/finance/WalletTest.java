package com.dordanix.yuerduo.finance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.prepayments.MyPrepaymentsListActivity;
import com.dordanix.yuerduo.activity.prepayments.RechargeDetailActivity;
import com.dordanix.yuerduo.bean.RechargeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends FinanceTestBase {
    private MyPrepaymentsListActivity open() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPrepaymentsListActivity.class).putExtra("title", "我的钱包");
        MyPrepaymentsListActivity activity = Robolectric.buildActivity(MyPrepaymentsListActivity.class, intent).setup().get();
        awaitCalls();
        return activity;
    }

    @Test
    public void todaysBalanceFlowsOpenTheirRecharge() throws Exception {
        MyPrepaymentsListActivity activity = open();
        // header row (交款 / 扣款) and today's two balance flows, newest first
        assertEquals(3, activity.getAdapterLocal().getItemCount());
        assertEquals("2000.00", text(row(activity, 0), R.id.tv_jiaokuan));
        assertEquals("-216.00", text(row(activity, 0), R.id.tv_koukuan));
        assertEquals("余额：1884.00", text(row(activity, 1), R.id.tv_balance));
        row(activity, 0).performClick();
        row(activity, 2).performClick();
        awaitCalls();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2000.0, ((RechargeBean) started.getSerializableExtra("data")).amount, 0.001);
        RechargeDetailActivity detail = Robolectric.buildActivity(RechargeDetailActivity.class, started).setup().get();
        assertEquals("￥2000.00", text(detail.getWindow().getDecorView(), R.id.tv_receiptAmount));
        assertEquals("未超期", text(detail.getWindow().getDecorView(), R.id.tv_timeOut));
    }

    @Test
    public void rebateTabShowsRebateFlowsAndTypeFilterNarrows() throws Exception {
        MyPrepaymentsListActivity activity = open();
        activity.findViewById(R.id.tab_2).performClick();
        assertEquals(2, activity.getAdapterLocal().getItemCount());
        assertEquals("返利充值 FL2026000001", text(row(activity, 1), R.id.tv_describe));
        activity.setOrderType("1");
        ((android.widget.TextView) activity.findViewById(R.id.tv_order_type)).setText("缴款单");
        activity.getRecyclerView().forceRefresh();
        awaitCalls();
        assertEquals("1", activity.getParam().get("itemTypes"));
        assertEquals(0, activity.getAdapterLocal().getItemCount());
    }
}
