package com.dordanix.yuerduo.orders;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// RxJava 1 asks the system class loader for android.os.Build, which cannot start outside the sandbox; report "not Android".
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowRxPlatform {
    @Implementation
    protected static int resolveAndroidApiVersion() {
        return 0;
    }
}
