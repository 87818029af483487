package com.dordanix.yuerduo.finance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.customerDeposit.CustomerDepositDetailActivity;
import com.dordanix.yuerduo.activity.customerDeposit.CustomerDepositListActivity;
import com.dordanix.yuerduo.activity.order.MyOrderDetailActivity;
import com.dordanix.yuerduo.activity.prepayments.PaymentDetailActivity;
import com.dordanix.yuerduo.activity.prepayments.RechargeDetailActivity;
import com.dordanix.yuerduo.activity.receivables.ReceivablesActivity;
import com.dordanix.yuerduo.activity.receivables.ReceivablesDetailActivity;
import com.dordanix.yuerduo.bean.RechargeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LedgerTest extends FinanceTestBase {
    @Test
    public void receivablesListTotalsAndLedgerOpensItsDocuments() throws Exception {
        signIn();
        ReceivablesActivity list = Robolectric.buildActivity(ReceivablesActivity.class).setup().get();
        awaitCalls();
        assertEquals("￥912.00", text(row(list, 0), R.id.tv_total_count));
        assertEquals("华联超市(人民路店)", text(row(list, 1), R.id.tv_title));
        row(list, 0).performClick();
        row(list, 1).performClick();
        Intent toLedger = shadowOf(list).getNextStartedActivity();
        assertEquals("receivable-1", toLedger.getStringExtra("accountId"));

        ReceivablesDetailActivity ledger = Robolectric.buildActivity(ReceivablesDetailActivity.class, toLedger).setup().get();
        awaitCalls();
        assertEquals("应收款：428.00", text(row(ledger, 0), R.id.tv_balance));
        row(ledger, 1).performClick();
        awaitCalls();
        assertEquals(PaymentDetailActivity.class.getName(), shadowOf(ledger).getNextStartedActivity().getComponent().getClassName());
        row(ledger, 0).performClick();
        awaitCalls();
        assertEquals(MyOrderDetailActivity.class.getName(), shadowOf(ledger).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void depositSearchAndLedgerOpenTheRecharge() throws Exception {
        signIn();
        CustomerDepositListActivity list = Robolectric.buildActivity(CustomerDepositListActivity.class).setup().get();
        awaitCalls();
        assertEquals(4, list.getAdapterLocal().getItemCount());
        ((EditText) list.findViewById(R.id.et_search)).setText("好又多");
        assertEquals(1, list.getAdapterLocal().getItemCount());
        row(list, 0).performClick();
        Intent toLedger = shadowOf(list).getNextStartedActivity();

        CustomerDepositDetailActivity ledger = Robolectric.buildActivity(CustomerDepositDetailActivity.class, toLedger).setup().get();
        awaitCalls();
        row(ledger, 0).performClick();
        awaitCalls();
        Intent started = shadowOf(ledger).getNextStartedActivity();
        assertEquals(RechargeDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(500.0, ((RechargeBean) started.getSerializableExtra("data")).amount, 0.001);
    }
}
