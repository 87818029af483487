package com.dordanix.yuerduo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dordanix.yuerduo.net.HttpCall;

import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

// Base of tests against the server stand-in: starts it once on a free port and points yuerduo.server at it.
public abstract class BaseServerTest {
    private static String host;

    @BeforeClass
    public static void startServer() throws Exception {
        if (host == null)
            host = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.Main.start(0);
        System.setProperty("yuerduo.server", host);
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
