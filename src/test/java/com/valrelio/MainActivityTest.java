/*
 * Robolectric tests of app-level behavior. The first test checks that the React packages register
 * the expected native module and view names. The second checks that changes in the visible frame
 * post keyboard show and hide events on the default EventBus. The rest check the update check on
 * resume: the app reads an update URL from manifest metadata and, when the server offers a higher
 * versionCode, shows a dialog, downloads through DownloadService and starts the install intent.
 * offerVersion starts a LocalServer for those tests, and tearDown closes it after each test.
 */
package com.valrelio;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.ViewManager;
import com.yx35.core.common.BaseEvent;
import com.yx35.core.common.KeyboardDidHideEvent;
import com.yx35.core.common.KeyboardDidShowEvent;
import com.yx35.update.DownloadService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by offerVersion and left null by tests that do not call it.
     */
    private LocalServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void packagesRegisterEveryModuleAndViewUnderItsJavaScriptName() {
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        manager.createReactContextInBackground();
        ReactApplicationContext context = (ReactApplicationContext) manager.getCurrentReactContext();

        Set<String> modules = new HashSet<>();
        for (NativeModule module : context.getCatalystInstance().getNativeModules()) {
            modules.add(module.getName());
        }
        // containsAll only checks that these names are present, so extra registered modules do not
        // fail the test.
        assertTrue(modules.containsAll(Arrays.asList("RCTLocationPicker", "RCTImagePicker", "RCTImageBrowser",
                "RCTQRCodeReader", "RCTVideoPlayer", "RCTShortVideoCapturer", "RCTWeChat")));

        Set<String> views = new HashSet<>();
        for (ViewManager viewManager : manager.createAllViewManagers(context)) {
            views.add(viewManager.getName());
        }
        assertTrue(views.containsAll(Arrays.asList("RCTMessageInputView", "RCTTextCell", "RCTTextMessageCell",
                "RCTImageMessageCell", "RCTEmotionMessageCell", "RCTLocationMessageCell", "RCTRedBagMessageCell",
                "RCTShareMessageCell", "RCTShortVideoMessageCell", "RCTVoiceMessageCell")));
    }

    /**
     * Records every BaseEvent posted while registered. The subscriber method must be public so
     * EventBus can find and invoke it.
     */
    public static class KeyboardEvents {
        final List<BaseEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(BaseEvent event) {
            events.add(event);
        }
    }

    @Test
    public void visibleFrameChangesPostKeyboardEvents() {
        MainActivity activity = AppRunner.launch().get();
        KeyboardEvents events = new KeyboardEvents();
        EventBus.getDefault().register(events);
        try {
            // The holder's metrics are copied so that the changes below affect only the values
            // passed back through setScreenDisplayMetrics.
            DisplayMetrics screen = new DisplayMetrics();
            screen.setTo(DisplayMetricsHolder.getScreenDisplayMetrics());
            int screenHeight = screen.heightPixels;

            // The keyboard covers 300 px below the visible frame.
            screen.heightPixels = screenHeight + 300;
            DisplayMetricsHolder.setScreenDisplayMetrics(screen);
            // Firing the global layout listeners by hand makes the new height take effect;
            // changing the metrics alone triggers nothing.
            activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
            AppRunner.idle(100);
            // Exactly one event is expected, so a duplicate show event would fail here.
            assertEquals(1, events.events.size());
            assertTrue(events.events.get(0) instanceof KeyboardDidShowEvent);

            // With the height restored, the visible frame covers the whole screen again, which
            // should be read as the keyboard hiding.
            screen.heightPixels = screenHeight;
            DisplayMetricsHolder.setScreenDisplayMetrics(screen);
            activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
            AppRunner.idle(100);
            assertEquals(2, events.events.size());
            assertTrue(events.events.get(1) instanceof KeyboardDidHideEvent);
        } finally {
            // Unregistering in finally keeps the default EventBus from holding this subscriber
            // after a failed assertion.
            EventBus.getDefault().unregister(events);
        }
    }

    private void offerVersion(int versionCode) throws Exception {
        server = new LocalServer();
        server.answer("/app.apk", new byte[20000]).answer("/update.json", ("{\"versionCode\":" + versionCode
                + ",\"updateMessage\":\"修复了一些问题\",\"url\":\"" + server.url("/app.apk") + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        // The package info is edited in place so the app finds the URL when it reads its metadata
        // on launch.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UPDATE_URL", server.url("/update.json"));
    }

    /**
     * Polls up to 200 times, each time sleeping 10 ms and then idling, and returns null if no
     * dialog appeared by then.
     */
    private static AlertDialog waitForDialog() throws InterruptedException {
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            AppRunner.idle(100);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void resumeOffersANewerVersionAndDownloadEndsInTheInstallIntent() throws Exception {
        offerVersion(2);
        ActivityController<MainActivity> controller = AppRunner.launch();

        AlertDialog dialog = waitForDialog();
        assertNotNull(dialog);
        assertEquals("修复了一些问题", shadowOf(dialog).getMessage().toString());
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());

        // Robolectric records started services instead of running them, so the test builds
        // DownloadService from the recorded intent and starts it itself.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(100);
        Application app = RuntimeEnvironment.getApplication();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), serviceIntent.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, serviceIntent).create().startCommand(0, 1);

        Intent install = null;
        // Polls up to 300 rounds of 10 ms each for the install activity started when the download
        // ends.
        for (int i = 0; i < 300 && install == null; i++) {
            Thread.sleep(10);
            AppRunner.idle(100);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is 20000 bytes, the size served at /app.apk, so the whole body was
        // written.
        assertEquals(20000, new File(install.getData().getPath()).length());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("已下载 100%", shadowOf(notification).getContentText().toString());

        // A second resume within three hours asks the server nothing.
        int asked = server.requests.size();
        controller.pause().resume();
        Thread.sleep(100);
        AppRunner.idle(100);
        assertEquals(asked, server.requests.size());
    }

    @Test
    public void resumeShowsNothingWhenTheServerOffersTheSameVersion() throws Exception {
        offerVersion(1);
        AppRunner.launch();
        // Waits up to 100 rounds of 10 ms for the first request, then 100 ms more so the response
        // can be handled before asserting.
        for (int i = 0; i < 100 && server.requests.isEmpty(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        AppRunner.idle(100);
        assertFalse(server.requests.isEmpty());
        // When the version is the same, the app shows neither a dialog nor a toast.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getLatestToast());
    }
}
