package com.dordanix.yuerduo.dealer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dorbeza.draggablerecyclerview.DraggableRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

// Helpers for the dealer screens' tests: open a screen, follow the screen it starts, hand its result back, tap rows.
public abstract class DealerTestBase extends BaseServerTest {
    @Before
    public void signInFirst() throws Exception {
        signIn();
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) throws InterruptedException {
        T a = Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        awaitCalls();
        return a;
    }

    /** The screen that from started for a result, opened with the intent from gave it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) throws InterruptedException {
        ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        assertNotNull("nothing started", next);
        return open(cls, new Intent(next.intent));
    }

    /** Hands child's result back to from (as the framework does when child finishes). */
    protected static void back(Activity from, Activity child) throws InterruptedException {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(next.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        awaitCalls();
    }

    /** Row position's view, after laying the list out tall enough to hold every row. */
    protected static View row(RecyclerView list, int position) {
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        int headers = list instanceof DraggableRecyclerView ? ((DraggableRecyclerView) list).getHeaderViews().size() : 0;
        return list.findViewHolderForAdapterPosition(position + headers).itemView;
    }

    protected static void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    /** Clicks the last view showing text (a filter panel's "筛选" comes after the button that opens it). */
    protected static boolean clickText(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, text, found);
        return !found.isEmpty() && found.get(found.size() - 1).performClick();
    }

    private static void collect(View v, String text, List<View> found) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) found.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
