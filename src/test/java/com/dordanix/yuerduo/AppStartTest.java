package com.dordanix.yuerduo;

import com.dordanix.yuerduo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordanix.yuerduo.activity.LoginActivity;
import com.dordanix.yuerduo.activity.main.MainActivity;
import com.dordanix.yuerduo.util.SystemEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: sign in, reach the home screen and print its visible texts. With
 * -Dyuerduo.open=TITLE the home screen's function of that title is opened and its screen printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends BaseServerTest {

    @Test
    public void signInReachesHomeScreen() throws Exception {
        LoginActivity login = signIn();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, SystemEnv.getLogin(login).getMemberId());

        Activity screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View grid = screen.findViewById(R.id.rv_functions); // tall enough to lay out every function
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        print("home", screen);
        String open = System.getProperty("yuerduo.open");
        if (open != null && !open.isEmpty()) {
            View item = findText(screen.getWindow().getDecorView(), open);
            assertTrue("no menu title " + open, item != null);
            while (!(item.getParent() instanceof android.support.v7.widget.RecyclerView)) item = (View) item.getParent();
            item.performClick();
            for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (started.getComponent() == null) continue; // a permission request
                screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                awaitCalls();
            }
            print(open, screen);
        }
    }

    @Test
    public void emptyPasswordIsRefused() throws Exception {
        LoginActivity login = signIn("zhangsan", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = signIn("zhangsan", "wrong");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(SystemEnv.getLogin(login));
    }

    private static void print(String name, Activity screen) {
        StringBuilder sb = new StringBuilder("== " + name + " (" + screen.getClass().getSimpleName() + ") ==\n");
        texts(screen.getWindow().getDecorView(), sb);
        System.out.print(sb);
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
