package com.valrelio;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactChoreographer;
import com.facebook.react.uimanager.UIManagerModule;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric: MainApplication and MainActivity through the JVM stand-in of
 * React Native, and plays JavaScript's part: it renders views into the root view through
 * UIManagerModule as JavaScript would.
 */
public class AppRunner {
    private static final int LIST_TAG = 2;
    private static int nextTag = 3;

    /** Creates, starts and resumes MainActivity, then lets the root view register. */
    public static ActivityController<MainActivity> launch() {
        // React Native keeps the Choreographer of an earlier run in a static field.
        ReflectionHelpers.setStaticField(ReactChoreographer.class, "sInstance", null);
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        return controller;
    }

    /**
     * Lets the main looper run for the given time in steps of 10 ms, so that what a task schedules
     * for the next frame (as React Native's event dispatch does) also runs within that time.
     */
    public static void idle(long millis) {
        long done = 0;
        do {
            long step = Math.min(10, millis - done);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            done += step;
        } while (done < millis);
    }

    /**
     * Touches the middle of the view at its place in its window, as a finger would, and lifts the
     * finger after holdMillis (a view of 0x0 never gets the touch).
     */
    public static void touch(View view, long holdMillis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(holdMillis);
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(200);
    }

    public static ReactContext reactContext(Activity activity) {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
    }

    public static ReactRootView rootView(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return (ReactRootView) content.getChildAt(0);
    }

    /**
     * Creates a view of the given class with the props and adds it to a list container in the root
     * view (a view with overflow "scroll", as a JavaScript list gives its rows); returns the view.
     */
    public static View render(Activity activity, String className, ReadableMap props) {
        UIManagerModule uiManager = reactContext(activity).getNativeModule(UIManagerModule.class);
        ReactRootView root = rootView(activity);
        ViewGroup list = (ViewGroup) activity.findViewById(LIST_TAG);
        if (list == null) {
            uiManager.createView(LIST_TAG, "RCTView", root.getRootViewTag(),
                    JavaOnlyMap.of("flex", 1.0, "overflow", "scroll", "alignItems", "flex-start", "collapsable", false));
            uiManager.manageChildren(root.getRootViewTag(), null, null, JavaOnlyArray.of(LIST_TAG),
                    JavaOnlyArray.of(0), null);
        }
        int tag = nextTag++;
        uiManager.createView(tag, className, root.getRootViewTag(), props);
        uiManager.manageChildren(LIST_TAG, null, null, JavaOnlyArray.of(tag),
                JavaOnlyArray.of(list == null ? 0 : list.getChildCount()), null);
        uiManager.onBatchComplete();
        idle(50);
        return activity.findViewById(tag);
    }

    /** Sets new props on a rendered view, as a JavaScript re-render would. */
    public static void update(Activity activity, View view, String className, ReadableMap props) {
        UIManagerModule uiManager = reactContext(activity).getNativeModule(UIManagerModule.class);
        uiManager.updateView(view.getId(), className, props);
        uiManager.onBatchComplete();
        idle(50);
    }
}
