package com.dordanix.yuerduo.orders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordanix.yuerduo.BaseServerTest;
import com.dorbeza.draggablerecyclerview.DraggableRecyclerView;
import com.google.gson.Gson;

import java.util.Map;

import org.junit.Before;

// Shared steps of the order tests: sign in, seed rows as beans, tap list rows.
public abstract class OrdersTestBase extends BaseServerTest {
    @Before
    public void signInFirst() throws Exception {
        signIn();
        while (org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    static <T> T bean(Map<String, Object> row, Class<T> cls) {
        return new Gson().fromJson(new Gson().toJson(row), cls);
    }

    static RecyclerView laidOut(View list) {
        RecyclerView rv = (RecyclerView) list;
        rv.requestLayout();
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    /** The row of data item pos (after the header rows of a DraggableRecyclerView). */
    static View row(View list, int pos) {
        RecyclerView rv = laidOut(list);
        int headers = list instanceof DraggableRecyclerView ? ((DraggableRecyclerView) list).getHeaderViews().size() : 0;
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(headers + pos);
        if (h == null) throw new AssertionError("no row " + pos);
        return h.itemView;
    }

    /** Taps the last view showing exactly this text under root (or in the latest dialog when root is null). */
    static void tap(View root, String text) {
        if (root == null) root = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view " + text);
        v.performClick();
    }

    private static View find(View v, String text) {
        View found = v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()) ? v : null;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) found = f;
            }
        return found;
    }
}
