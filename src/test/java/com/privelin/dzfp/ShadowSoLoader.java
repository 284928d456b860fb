/*
 * Replaces SoLoader's static methods under Robolectric: both init overloads do nothing and
 * loadLibrary reports success for every name, so callers go on as if native code had loaded.
 */
package com.privelin.dzfp;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no native libraries, so Fresco's SoLoader loads nothing. */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    public static void init(Context context, int flags) {
    }

    @Implementation
    public static void init(Context context, boolean nativeExopackage) {
    }

    @Implementation
    public static boolean loadLibrary(String shortName) {
        return true;
    }
}
