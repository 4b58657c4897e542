package com.callarix.testing;

import com.callarix.util.UninstallHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: UninstallHelper's native library (UnstallTool) is an Android build that can't load on the JVM.
 * Its loading is skipped here; the helper's own code runs up to the native call, which the host makes a no-op.
 */
@Implements(value = UninstallHelper.class, isInAndroidSdk = false)
public class ShadowUninstallHelper {
    @Implementation
    protected static void __staticInitializer__() {
    }
}
