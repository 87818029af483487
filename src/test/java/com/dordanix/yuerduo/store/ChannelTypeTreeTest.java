package com.dordanix.yuerduo.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.store.ChannelTypeTreeActivity;
import com.dordanix.yuerduo.bean.QuDaoType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelTypeTreeTest extends BaseServerTest {
    private ChannelTypeTreeActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelTypeTreeActivity.class).putExtra("selectId", "").putExtra("style", "1");
        ChannelTypeTreeActivity tree = Robolectric.buildActivity(ChannelTypeTreeActivity.class, intent).setup().get();
        awaitCalls();
        return tree;
    }

    /** Job 16: a node opens to its children (sorted by pinyin: 火锅店, 酒店), a ticked leaf is returned as channelType; nothing ticked is refused. */
    @Test
    public void expandsANodeAndReturnsTheTickedLeaf() throws Exception {
        signIn();
        ChannelTypeTreeActivity tree = open();
        RecyclerView rows = tree.findViewById(R.id.recyclerView);
        assertEquals(3, rows.getAdapter().getItemCount());
        tree.findViewById(R.id.topBar_right_button).performClick();
        assertEquals("请选择客户类型", ShadowToast.getTextOfLatestToast());
        StoreCompletionTest.clickRow(rows, 1);
        assertEquals(5, rows.getAdapter().getItemCount());
        StoreCompletionTest.clickRow(rows, 3);
        tree.findViewById(R.id.topBar_right_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tree).getResultCode());
        assertEquals("酒店", ((QuDaoType) shadowOf(tree).getResultIntent().getSerializableExtra("channelType")).name);
    }

    /** Job 16: the search by pinyin lists matching leaves; the one ticked there is returned. */
    @Test
    public void searchByPinyinFindsALeaf() throws Exception {
        signIn();
        ChannelTypeTreeActivity tree = open();
        EditText search = tree.findViewById(R.id.et_search);
        search.setText("chaoshi");
        RecyclerView found = tree.findViewById(R.id.rv_search);
        assertEquals(1, found.getAdapter().getItemCount());
        StoreCompletionTest.clickRow(found, 0);
        search.setText("");
        tree.findViewById(R.id.topBar_right_button).performClick();
        assertEquals("超市", ((QuDaoType) shadowOf(tree).getResultIntent().getSerializableExtra("channelType")).name);
    }
}
