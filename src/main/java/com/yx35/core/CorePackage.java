/*
 * Makes seven native modules available to React Native's JavaScript side. Each module is built on
 * the same ReactApplicationContext handed in by React Native. The package adds no JavaScript
 * modules and no view managers, so everything it offers is reached from JavaScript as module
 * calls, not as native views. Some modules, such as the location and QR code ones, open their own
 * activities.
 */
package com.yx35.core;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.yx35.core.Location.LocationPickerModule;
import com.yx35.core.image.ImageBrowseModule;
import com.yx35.core.image.ImagePickerModule;
import com.yx35.core.qrcode.QRCodeReaderModule;
import com.yx35.core.video.player.VideoPlayerModule;
import com.yx35.core.video.recorder.VideoRecorderModule;
import com.yx35.core.wechat.WeChatModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the native modules of com.yx35.core.
 */
public class CorePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new module instances; none are cached here.
        return Arrays.<NativeModule>asList(
                new LocationPickerModule(reactContext),
                new ImagePickerModule(reactContext),
                new ImageBrowseModule(reactContext),
                new QRCodeReaderModule(reactContext),
                new VideoPlayerModule(reactContext),
                new VideoRecorderModule(reactContext),
                new WeChatModule(reactContext)
        );
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
