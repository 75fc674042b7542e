/*
 * Robolectric stand-in: SoLoader unpacks the app's native libraries, which the JVM has none of.
 * Test and start class paths only.
 */
package com.facebook.soloader;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, boolean nativeExopackage) {
    }
}
