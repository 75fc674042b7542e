/*
 * Hosts the React Native UI and adds two behaviors. On each resume it starts an update check, but
 * only when no check has run yet or at least three whole hours have passed since the last one. A
 * global-layout listener on the window's decor view compares the visible frame with the screen
 * height and posts keyboard show and hide events on the default EventBus. onCreate sets up the
 * handler, the decor view and the listener that later callbacks rely on, and onDestroy removes
 * that same listener instance.
 */
package com.valrelio;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.PixelUtil;
import com.yx35.core.common.KeyboardDidHideEvent;
import com.yx35.core.common.KeyboardDidShowEvent;
import com.yx35.update.UpdateChecker;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends ReactActivity {
    private CustomGlobalLayoutListener mCustomGlobalLayoutListener;
    private View decorView;

    @Override
    protected String getMainComponentName() {
        // Name under which the JavaScript side registers the root component this activity renders.
        return "ValreLio";
    }

    private Handler handler;
    /**
     * Time in milliseconds when the last update check was started; -1 means none has run in this
     * activity instance yet.
     */
    private long lastCheckDate = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resize mode lets the window's visible frame shrink when the soft keyboard opens, which
        // is what the layout listener measures.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Created on the main thread, so runnables posted from the layout listener run on the main
        // looper after the current layout pass.
        handler = new Handler();
        decorView = getWindow().getDecorView();
        // The getter caches one instance, so onDestroy removes exactly the listener registered
        // here.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(getCustomGlobalLayoutListener());
    }

    @Override
    protected void onDestroy() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(getCustomGlobalLayoutListener());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CheckUpdate();
    }

    private void CheckUpdate() {
        boolean isCheck = false;
        if (lastCheckDate > 0) {
            long ts = System.currentTimeMillis() - lastCheckDate;
            // Integer division truncates, so 2h59m gives 2 and skips the check, while 3h00m gives
            // 3 and passes offsetHour > 2.
            int offsetHour = (int) (ts / (60 * 60 * 1000));
            if (offsetHour > 2) {
                isCheck = true;
            }
        } else {
            isCheck = true;
        }

        if (isCheck) {
            // Recorded when the check is started, not when it finishes.
            lastCheckDate = System.currentTimeMillis();
            UpdateChecker.checkForDialog(this, false);
        }
    }

    private CustomGlobalLayoutListener getCustomGlobalLayoutListener() {
        if (mCustomGlobalLayoutListener == null) {
            mCustomGlobalLayoutListener = new CustomGlobalLayoutListener();
        }
        return mCustomGlobalLayoutListener;
    }

    private class CustomGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private int mKeyboardHeight = 0;
        /**
         * 60 dp converted to pixels; a smaller gap between the screen bottom and the visible
         * bottom counts as no keyboard.
         */
        private final int mMinKeyboardHeightDetected = (int) PixelUtil.toPixelFromDIP(60);
        private final Rect mVisibleViewArea;

        CustomGlobalLayoutListener() {
            mVisibleViewArea = new Rect();
        }

        @Override
        public void onGlobalLayout() {
            checkForKeyboardEvents();
        }

        private void checkForKeyboardEvents() {
            decorView.getWindowVisibleDisplayFrame(mVisibleViewArea);
            // Pixels hidden below the visible frame. Example: screen 2000 px and visible bottom
            // 1200 give 800, above a 180 px threshold at density 3, so a show event is posted with
            // 800 px converted to dp. When the bottom returns to 2000 the difference is 0, and
            // since mKeyboardHeight was 800 a hide event follows.
            final int heightDiff = DisplayMetricsHolder.getScreenDisplayMetrics().heightPixels - mVisibleViewArea.bottom;
            // Requiring a changed height stops repeated show events on layout passes where the
            // keyboard height stays the same.
            if (mKeyboardHeight != heightDiff && heightDiff > mMinKeyboardHeightDetected) {
                // keyboard is now showing, or the keyboard height has changed
                mKeyboardHeight = heightDiff;
                final float screenX = PixelUtil.toDIPFromPixel(mVisibleViewArea.left);
                final float screenY = PixelUtil.toDIPFromPixel(mVisibleViewArea.bottom);
                final float width = PixelUtil.toDIPFromPixel(mVisibleViewArea.width());
                final float height = PixelUtil.toDIPFromPixel(mKeyboardHeight);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new KeyboardDidShowEvent(screenX, screenY, width, height));
                    }
                });
            } else if (mKeyboardHeight != 0 && heightDiff <= mMinKeyboardHeightDetected) {
                // keyboard is now hidden
                mKeyboardHeight = 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new KeyboardDidHideEvent());
                    }
                });
            }
        }
    }
}
