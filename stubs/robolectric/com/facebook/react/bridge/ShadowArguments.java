/*
 * Robolectric stand-in: React Native's Arguments make native maps and arrays (libreactnativejni);
 * on the JVM they are Java maps and arrays. Test and start class paths only.
 */
package com.facebook.react.bridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    protected static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    protected static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
