/*
 * Sets up the app process to run React Native. The host below tells React Native to run without
 * developer support and which packages supply the native modules that JavaScript can call.
 * onCreate initialises SoLoader before anything else.
 */
package com.valrelio;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.yx35.core.CorePackage;
import com.yx35.ronglib.RongLibPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected boolean getUseDeveloperSupport() {
            // The bundle is loaded from the app's assets, not from a packager.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // The first package gives React Native's built-in modules; the other two add this
            // app's own modules.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new CorePackage(),
                    new RongLibPackage()
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // SoLoader must be initialised before React Native loads its native libraries. The flag
        // turns off native exopackage loading.
        SoLoader.init(this, /* native exopackage */ false);
    }
}
