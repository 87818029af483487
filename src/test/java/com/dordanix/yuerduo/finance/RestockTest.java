package com.dordanix.yuerduo.finance;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.restock.RestockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestockTest extends FinanceTestBase {
    @Test
    public void listsTheStoresRestockNeedsLowestStockFirst() throws Exception {
        signIn();
        RestockActivity activity = Robolectric.buildActivity(RestockActivity.class).setup().get();
        awaitCalls();
        assertEquals(3, activity.getAdapterLocal().getItemCount());
        View first = row(activity, 0);
        assertEquals("悦尔多酸奶饮品200ml", text(first, R.id.tv_title));
        assertEquals("200ml*20盒", text(first, R.id.tv_title_small));
        assertEquals("0", text(first, R.id.tv_count));
    }
}
