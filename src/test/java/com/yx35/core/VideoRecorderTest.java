/*
 * Tests the video recorder native module by calling launch with a fixed option map, then working
 * the VideoRecorderActivity it starts or handing a result straight back to MainActivity, and
 * checking how the returned promise settles. A local server answers /upload with JSON holding one
 * file URL, so a good take resolves with that URL, while paths that give no file must reject.
 * Other tests check the permission flow: the request code, the settings dialog after a denial and
 * the rationale dialog shown before the request. Each test gets a fresh MainActivity, the module
 * instance from its React context and a new server, which is closed afterwards.
 */
package com.yx35.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.valrelio.AppRunner;
import com.valrelio.LocalServer;
import com.valrelio.MainActivity;
import com.valrelio.RecordingPromise;
import com.valrelio.Screens;
import com.yx35.core.video.recorder.VideoRecorderActivity;
import com.yx35.core.video.recorder.VideoRecorderModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {
    /**
     * The permissions the tests grant up front; the denial test answers with one PERMISSION_DENIED
     * per entry, so this array's length sets the size of that result.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivity main;
    private VideoRecorderModule recorder;
    private LocalServer server;

    /**
     * Registers camera 0 before the app launches, then takes the module from the app's own React
     * context so the test calls the instance the app uses; the success test expects
     * FileItems[0].File.Url from this body as videoUrl.
     */
    @Before
    public void launch() throws Exception {
        // The device has one back-facing camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        main = AppRunner.launch().get();
        recorder = AppRunner.reactContext(main).getNativeModule(VideoRecorderModule.class);
        server = new LocalServer();
        server.answer("/upload", "{\"FileItems\":[{\"File\":{\"Url\":\"http://files/v1.mp4\"}}]}"
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs after every test; launch opens a new server each time, so each one is closed here.
     */
    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Asks for a 320x240 video with a minimum duration of 1 and a maximum of 10, plus the given
     * upload URL and authorization value, and returns the promise so the test can read how it
     * settled. Whether a screen or a dialog follows depends on the permissions granted beforehand.
     */
    private RecordingPromise launchRecorder(String uploadUrl) {
        RecordingPromise promise = new RecordingPromise();
        recorder.launch(JavaOnlyMap.of("videoWidth", 320, "videoHeight", 240, "videoMinimumDuration", 1,
                "videoMaximumDuration", 10, "uploadUrl", uploadUrl, "authorization", "Bearer t0k"), promise);
        return promise;
    }

    /**
     * Dispatches one event at x 10 and the given y, with down time and event time both set to now;
     * DOWN and UP are sent separately so a test can let time pass between them.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    /** The camera writes the take; the device can read a frame from it. */
    private static void writeTake(String videoPath) throws Exception {
        // Writes 4096 zero bytes so a file exists at the output path, then registers width,
        // height, duration and a blank 320x240 frame at time 0 for that path with the metadata
        // shadow.
        try (FileOutputStream video = new FileOutputStream(videoPath)) {
            video.write(new byte[4096]);
        }
        ShadowMediaMetadataRetriever.addMetadata(videoPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(videoPath, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(videoPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(videoPath, 0, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    }

    /**
     * Polls at most 300 times, sleeping 10 ms and calling AppRunner.idle(100) each round, and
     * stops as soon as the promise has settled; if it never settles, the loop just ends and the
     * caller's assertions fail.
     */
    private static void waitFor(RecordingPromise promise) throws InterruptedException {
        for (int i = 0; i < 300 && !promise.settled; i++) {
            Thread.sleep(10);
            AppRunner.idle(100);
        }
    }

    /**
     * Covers the full capture path: a press that is too short, a longer hold, the result sent back
     * to MainActivity, the upload and the resolved map.
     */
    @Test
    public void holdingRecordsUploadsAndResolvesTheVideoUrl() throws Exception {
        // With every permission granted, launch goes straight to the recorder screen instead of
        // showing a permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        RecordingPromise captured = launchRecorder(server.url("/upload"));
        VideoRecorderActivity activity = Screens.startNext(main, VideoRecorderActivity.class);
        // The module picks the output file name and passes it in this extra; writeTake must fill
        // exactly that path.
        String videoPath = activity.getIntent().getStringExtra("com.yx35.core.video.extraoutputfilename");
        View start = activity.findViewById(R.id.button_start);

        // A take shorter than the minimum keeps the screen open.
        touch(start, MotionEvent.ACTION_DOWN, 50);
        AppRunner.idle(100);
        touch(start, MotionEvent.ACTION_UP, 50);
        assertFalse(activity.isFinishing());

        touch(start, MotionEvent.ACTION_DOWN, 50);
        // The second hold lasts idle(1600), beyond the minimum; the file and its metadata are
        // written while the finger is still down, so they exist when the release ends the take.
        AppRunner.idle(1600);
        writeTake(videoPath);
        touch(start, MotionEvent.ACTION_UP, 50);
        // Returning the activity's result to MainActivity starts the upload and shows the progress
        // dialog read next.
        Screens.returnResult(main, activity);

        // The dialog is captured before waiting, and the same instance is checked after the
        // promise settles to show 100%.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(captured);
        ReadableMap result = (ReadableMap) captured.value;
        assertEquals("http://files/v1.mp4", result.getString("videoUrl"));
        assertEquals("capture", result.getString("action"));
        assertEquals("success", result.getString("status"));
        assertTrue(result.getString("videoPath").endsWith(".mp4"));
        assertTrue(result.getString("shotPath").endsWith(".jpg"));
        assertTrue(result.getString("shotData").length() > 0);
        assertEquals("100%", ((TextView) progress.findViewById(R.id.recorder_progress_progresstext)).getText().toString());

        // The first request the server received is the upload; its Authorization header carries
        // the value passed to launch.
        LocalServer.Request upload = server.requests.get(0);
        assertEquals("Bearer t0k", upload.headers.get("Authorization").get(0));
        // Decoded as ISO-8859-1 so each byte maps to one char whatever binary the multipart body
        // holds; the checks look for the form fields and the take's file name.
        String form = new String(upload.body, StandardCharsets.ISO_8859_1);
        assertTrue(form.contains("shortvideo"));
        assertTrue(form.contains("android"));
        assertTrue(form.contains("filename=\"" + new java.io.File(videoPath).getName() + "\""));
    }

    /**
     * Runs the flow three times with no recorder screen: a path never registered with answer, a
     * path that answers {} with no FileItems, and an address with nothing listening. Each case
     * must reject with code ERROR.
     */
    @Test
    public void anUploadThatFailsOrAnswersWithoutAFileRejects() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        server.answer("/empty", "{}".getBytes(StandardCharsets.UTF_8));
        // A second server is opened only to obtain a URL and closed at once, so that address
        // refuses the connection.
        LocalServer gone = new LocalServer();
        String refused = gone.url("/upload");
        gone.close();
        for (String url : new String[]{server.url("/expired"), server.url("/empty"), refused}) {
            RecordingPromise captured = launchRecorder(url);
            // The recorder intent is read from the started activities, and its result is fed back
            // with RESULT_OK and the same file name extra.
            Intent take = shadowOf(main).getNextStartedActivity();
            String videoPath = take.getStringExtra("com.yx35.core.video.extraoutputfilename");
            writeTake(videoPath);
            shadowOf(main).receiveResult(take, Activity.RESULT_OK,
                    new Intent().putExtra("com.yx35.core.video.extraoutputfilename", videoPath));
            waitFor(captured);
            // The URL is the assertion message, so a failure names which case broke.
            assertEquals(url, "ERROR", captured.rejectCode);
        }
    }

    /**
     * Pressing quit and returning the result resolves, rather than rejects, the promise with
     * action cancel.
     */
    @Test
    public void quitResolvesCancel() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        RecordingPromise cancelled = launchRecorder(server.url("/upload"));
        VideoRecorderActivity activity = Screens.startNext(main, VideoRecorderActivity.class);
        activity.findViewById(R.id.quitBtn).performClick();
        Screens.returnResult(main, activity);
        assertEquals("cancel", ((ReadableMap) cancelled.value).getString("action"));
    }

    /**
     * With no permissions granted, launch requests them with code 10092; answering with all denied
     * brings up an alert titled 权限申请, whose positive button opens this app's details page in
     * system settings.
     */
    @Test
    public void deniedPermissionsLeadToTheSettingsDialog() {
        launchRecorder(server.url("/upload"));
        assertEquals(10092, shadowOf(main).getLastRequestedPermission().requestCode);
        int[] denied = new int[PERMISSIONS.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(10092, PERMISSIONS, denied);

        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请", shadowOf(settings).getTitle().toString());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(100);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.valrelio", intent.getDataString());
    }

    /**
     * When CAMERA needs a rationale, launch first shows a support-library AlertDialog with 允许 and
     * 拒绝 buttons; pressing 允许 leads to the same request code as the plain path.
     */
    @Test
    public void aRationaleAsksToAllowThenRequestsThePermissions() {
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        launchRecorder(server.url("/upload"));
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) rationale;
        assertEquals("允许", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("拒绝", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle(100);
        assertEquals(10092, shadowOf(main).getLastRequestedPermission().requestCode);
    }
}
