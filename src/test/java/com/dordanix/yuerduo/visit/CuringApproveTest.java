package com.dordanix.yuerduo.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.visit.CuringAproveInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class CuringApproveTest extends BaseServerTest {
    private CuringAproveInfoActivity open(int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CuringAproveInfoActivity.class).putExtra("id", id).putExtra("title", "养护审核");
        CuringAproveInfoActivity activity = Robolectric.buildActivity(CuringAproveInfoActivity.class, intent).setup().get();
        awaitCalls();
        return activity;
    }

    @Test
    public void rejectWithMemoChangesTheWorkOrder() throws Exception {
        signIn();
        CuringAproveInfoActivity activity = open(2);
        ((EditText) activity.findViewById(R.id.tv_remark)).setText("报价过高");
        activity.findViewById(R.id.btn_revert).performClick();
        awaitCalls();
        assertEquals("已驳回", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(4, ((Number) Store.find("maintain_works", "id", 2).get("state")).intValue());
        assertEquals("报价过高", Store.find("maintain_works", "id", 2).get("approvalMemo"));
    }

    @Test
    public void anApprovedOrderCannotBeApprovedAgain() throws Exception {
        signIn();
        CuringAproveInfoActivity activity = open(3);
        activity.findViewById(R.id.btn_agree).performClick();
        awaitCalls();
        assertEquals("该工单已审核", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }
}
