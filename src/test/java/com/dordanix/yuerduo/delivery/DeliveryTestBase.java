package com.dordanix.yuerduo.delivery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dorbeza.draggablerecyclerview.DraggableRecyclerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// Helpers of the delivery area's tests: open a screen as its caller does, reach list rows, tap dialog entries.
abstract class DeliveryTestBase extends BaseServerTest {
    @Before
    public void signInFirst() throws Exception {
        signIn();
        drainStarted();
    }

    /** Forgets the screens started so far (the started-activity queue is the application's). */
    static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        awaitCalls();
        return activity;
    }

    /** The screen a started intent names, opened with that intent. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) throws InterruptedException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) throw new AssertionError("not started: " + cls.getSimpleName());
        return open(cls, next);
    }

    /** A seed/stored row as the app's bean (the server's JSON read back). */
    static <T> T bean(java.util.Map<String, Object> row, Class<T> cls) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(row), cls);
    }

    /** The view of adapter row pos, after laying the list out. */
    static View row(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        int offset = list instanceof DraggableRecyclerView ? ((DraggableRecyclerView) list).getHeaderViews().size() : 0;
        return list.findViewHolderForAdapterPosition(pos + offset).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the entry with this text in the latest dialog (action sheet, picker). */
    static void tapInDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!tap(dialog.getWindow().getDecorView(), label)) throw new AssertionError("no " + label);
    }

    /** Taps the last view with this text under root (a list's filter panel: its "筛选" apply button). */
    static boolean tap(View root, String label) {
        List<View> found = new ArrayList<>();
        collect(root, label, found);
        return !found.isEmpty() && found.get(found.size() - 1).performClick();
    }

    private static void collect(View root, String label, List<View> found) {
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), label, found);
        }
    }
}
