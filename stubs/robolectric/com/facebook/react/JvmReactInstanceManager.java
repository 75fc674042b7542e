/*
 * Stand-in for React Native's instance manager on the JVM, where the JavaScript engine and the
 * native bridge can't load. ShadowReactNativeHost hands it out in place of the real one. It builds
 * the ReactApplicationContext on a JvmCatalystInstance with the packages' native modules and a
 * UIManagerModule holding their view managers, registers the root views, and forwards the activity
 * lifecycle and activity results as React Native does. Test and start class paths only.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JvmCatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.devsupport.DisabledDevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.AppRegistry;
import com.facebook.react.uimanager.UIImplementationProvider;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class JvmReactInstanceManager extends ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private final DevSupportManager devSupportManager = new DisabledDevSupportManager();
    private final List<ReactRootView> attachedRootViews = new ArrayList<>();
    private final List<ReactInstanceEventListener> listeners = new ArrayList<>();
    private ReactApplicationContext reactContext;
    private JvmCatalystInstance catalystInstance;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler backBtnHandler;
    private LifecycleState lifecycleState = LifecycleState.BEFORE_CREATE;

    public JvmReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = packages;
    }

    @Override
    public DevSupportManager getDevSupportManager() {
        return devSupportManager;
    }

    @Override
    public MemoryPressureRouter getMemoryPressureRouter() {
        // Returns null, where React Native returns a router that passes memory-pressure callbacks
        // on to the instance.
        return null;
    }

    @Override
    public void createReactContextInBackground() {
        // Runs on the calling thread and finishes before returning, unlike React Native, which
        // creates the context on a background thread.
        reactContext = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
        }
        modules.add(new UIManagerModule(reactContext, createAllViewManagers(reactContext), new UIImplementationProvider()));
        catalystInstance = new JvmCatalystInstance(modules);
        reactContext.initializeWithInstance(catalystInstance);
        catalystInstance.initialize();
        if (lifecycleState == LifecycleState.RESUMED) {
            reactContext.onHostResume(currentActivity);
        }
        for (ReactRootView rootView : attachedRootViews) {
            attachToInstance(rootView);
        }
        for (ReactInstanceEventListener listener : new ArrayList<>(listeners)) {
            listener.onReactContextInitialized(reactContext);
        }
    }

    private void attachToInstance(ReactRootView rootView) {
        rootView.removeAllViews();
        rootView.setId(View.NO_ID);
        int rootTag = catalystInstance.getNativeModule(UIManagerModule.class).addMeasuredRootView(rootView);
        rootView.setRootViewTag(rootTag);
        Bundle launchOptions = rootView.getLaunchOptions();
        WritableMap appParams = Arguments.createMap();
        appParams.putDouble("rootTag", rootTag);
        appParams.putMap("initialProps", launchOptions == null ? Arguments.createMap() : Arguments.fromBundle(launchOptions));
        catalystInstance.getJSModule(AppRegistry.class).runApplication(rootView.getJSModuleName(), appParams);
    }

    @Override
    public boolean hasStartedCreatingInitialContext() {
        return reactContext != null;
    }

    @Override
    public void onBackPressed() {
        // Always calls the default back handler directly, whereas React Native, once a context
        // exists, first sends the back press to JavaScript and falls back to the default only when
        // JavaScript doesn't handle it.
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (reactContext != null) {
            reactContext.onNewIntent(currentActivity, intent);
        }
    }

    @Override
    public void onHostPause() {
        backBtnHandler = null;
        if (reactContext != null) {
            if (lifecycleState == LifecycleState.BEFORE_CREATE) {
                reactContext.onHostResume(currentActivity);
                reactContext.onHostPause();
            } else if (lifecycleState == LifecycleState.RESUMED) {
                reactContext.onHostPause();
            }
        }
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    @Override
    public void onHostPause(Activity activity) {
        onHostPause();
    }

    @Override
    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        backBtnHandler = defaultBackButtonImpl;
        currentActivity = activity;
        if (reactContext != null && lifecycleState != LifecycleState.RESUMED) {
            reactContext.onHostResume(currentActivity);
        }
        lifecycleState = LifecycleState.RESUMED;
    }

    @Override
    public void onHostDestroy() {
        if (reactContext != null) {
            if (lifecycleState == LifecycleState.RESUMED) {
                reactContext.onHostPause();
            }
            if (lifecycleState != LifecycleState.BEFORE_CREATE) {
                reactContext.onHostDestroy();
            }
        }
        lifecycleState = LifecycleState.BEFORE_CREATE;
        currentActivity = null;
    }

    @Override
    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            onHostDestroy();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (reactContext != null) {
            reactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void showDevOptionsDialog() {
    }

    @Override
    public String getSourceUrl() {
        return null;
    }

    @Override
    public String getJSBundleFile() {
        return null;
    }

    @Override
    public void attachMeasuredRootView(ReactRootView rootView) {
        attachedRootViews.add(rootView);
        if (catalystInstance != null) {
            attachToInstance(rootView);
        }
    }

    @Override
    public void detachRootView(ReactRootView rootView) {
        if (attachedRootViews.remove(rootView) && catalystInstance != null) {
            catalystInstance.getNativeModule(UIManagerModule.class).removeRootView(rootView.getRootViewTag());
        }
    }

    @Override
    public void destroy() {
        onHostDestroy();
        if (catalystInstance != null) {
            catalystInstance.destroy();
        }
        if (reactContext != null) {
            reactContext.destroy();
        }
        reactContext = null;
        catalystInstance = null;
    }

    @Override
    public List<ViewManager> createAllViewManagers(ReactApplicationContext catalystApplicationContext) {
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            viewManagers.addAll(reactPackage.createViewManagers(catalystApplicationContext));
        }
        return viewManagers;
    }

    @Override
    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    @Override
    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }
}
