package com.callarix.testing;

import android.content.Context;
import android.support.multidex.MultiDex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: MultiDex.install can't run on the JVM (there is no APK to extract), so it does nothing here. */
@Implements(MultiDex.class)
public class ShadowMultiDex {
    @Implementation
    protected static void install(Context context) {
    }
}
