package com.dordanix.yuerduo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.dordanix.yuerduo.activity.LoginActivity;

import com.dordanix.yuerduo.net.HttpCall;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

// Base of tests against the server stand-in: (re)starts it with fresh seed data for each test class on a free port
// and points yuerduo.server at it.
public abstract class BaseServerTest {
    private static String host;

    @BeforeClass
    public static void startServer() throws Exception {
        host = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.Main.start(0);
        System.setProperty("yuerduo.server", host);
    }

    /** Signs in through the sign-in screen as the seeded user zhangsan; returns the screen. */
    protected static LoginActivity signIn() throws InterruptedException {
        return signIn("zhangsan", "123456");
    }

    protected static LoginActivity signIn(String loginName, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_name)).setText(loginName);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        awaitCalls();
        return login;
    }

    /** Runs main-looper tasks until done holds (OkHttp answers on its own threads); fails after 10 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            Thread.sleep(10);
        }
    }

    /** Waits until no HttpCall request is running and their callbacks have run on the main looper. */
    protected static void awaitCalls() throws InterruptedException {
        Dispatcher d = HttpCall.INSTANCE.getClient().dispatcher();
        await(() -> d.runningCallsCount() + d.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }
}
