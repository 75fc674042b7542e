/*
 * Robolectric stand-in: makes ReactNativeHost create a JvmReactInstanceManager for the host's own
 * packages, as the JavaScript engine of React Native can't run on the JVM. Test and start class
 * paths only.
 */
package com.facebook.react;

import android.app.Application;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(ReactNativeHost.class)
public class ShadowReactNativeHost {
    @RealObject
    private ReactNativeHost realHost;

    @Implementation
    protected ReactInstanceManager createReactInstanceManager() {
        return new JvmReactInstanceManager(realHost.getApplication(), realHost.getPackages());
    }
}
