/*
 * Robolectric tests of the media native modules: the image picker, image browser and video player.
 * Each module is called directly with a RecordingPromise, the screen it starts is opened through
 * Screens and driven through its views, and its result goes back to MainActivity so the promise
 * settles. Images serves a fixed list of four paths as the device's image store. The last test
 * destroys the activity first and expects every module to reject with "error".
 */
package com.yx35.core;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.valrelio.AppRunner;
import com.valrelio.MainActivity;
import com.valrelio.RecordingPromise;
import com.valrelio.Screens;
import com.yx35.core.R;
import com.yx35.core.image.ImageBrowseModule;
import com.yx35.core.image.ImagePickerModule;
import com.yx35.core.video.player.VideoPlayerActivity;
import com.yx35.core.video.player.VideoPlayerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /** The device's image store: three photos and a GIF. */
    public static class Images extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has only the DATA column, holding the file paths the picker reads.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/c.jpg", "/sdcard/DCIM/d.gif")) {
                // A null selection returns all four rows; any non-null selection drops d.gif,
                // leaving a, b and c.
                if (selection == null || !path.endsWith(".gif")) {
                    cursor.addRow(new Object[]{path});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void imageGalleryResolvesTheChosenPathsAndRejectsACancel() {
        // "media" is the MediaStore authority, so the picker's MediaStore queries reach Images.
        Robolectric.buildContentProvider(Images.class).create("media");
        ActivityController<MainActivity> controller = AppRunner.launch();
        MainActivity main = controller.get();
        ImagePickerModule picker = AppRunner.reactContext(main).getNativeModule(ImagePickerModule.class);

        RecordingPromise chosen = new RecordingPromise();
        picker.launchImageGallery(new JavaOnlyMap(), chosen);
        PhotoPickerActivity pickerActivity = Screens.startNext(main, PhotoPickerActivity.class);
        GridView grid = findGrid((ViewGroup) pickerActivity.findViewById(android.R.id.content));
        // The camera tile comes first, then the four images (GIFs shown: setShowGif(true)).
        assertEquals(5, grid.getAdapter().getCount());
        // Position 0 is the camera tile, so position 1 selects a.jpg and position 3 selects c.jpg,
        // which are the two paths expected below.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 3, 3);
        ((ViewGroup) ((ViewGroup) pickerActivity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        Screens.returnResult(main, pickerActivity);
        // The paths arrive in the order they were selected.
        ReadableArray paths = (ReadableArray) chosen.value;
        assertEquals(2, paths.size());
        assertEquals("/sdcard/DCIM/a.jpg", paths.getString(0));
        assertEquals("/sdcard/DCIM/c.jpg", paths.getString(1));

        RecordingPromise cancelled = new RecordingPromise();
        picker.launchImageGallery(new JavaOnlyMap(), cancelled);
        pickerActivity = Screens.startNext(main, PhotoPickerActivity.class);
        // Back finishes the picker without a selection, and the module rejects with
        // user_cancelled.
        pickerActivity.onBackPressed();
        Screens.returnResult(main, pickerActivity);
        assertEquals("user_cancelled", cancelled.rejectCode);
    }

    /**
     * Searches depth-first in child order and returns the first GridView found, or null if there
     * is none. When a subtree contains a grid, it is searched a second time to return that grid.
     */
    private static GridView findGrid(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof GridView) {
                return (GridView) child;
            }
            if (child instanceof ViewGroup && findGrid((ViewGroup) child) != null) {
                return findGrid((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void imageBrowserOpensThePreviewAtTheMatchingImage() {
        MainActivity main = AppRunner.launch().get();
        ImageBrowseModule browser = AppRunner.reactContext(main).getNativeModule(ImageBrowseModule.class);
        RecordingPromise opened = new RecordingPromise();
        // currentImageUrl matches the second URL, so the pager should open at index 1.
        browser.launch(JavaOnlyMap.of(
                "imageUrls", JavaOnlyArray.of("file:///sdcard/DCIM/a.jpg", "http://127.0.0.1/b.jpg", "http://127.0.0.1/c.jpg"),
                "currentImageUrl", "http://127.0.0.1/b.jpg"), opened);
        // The promise settles right when the browser starts, without waiting for the pager screen.
        assertTrue(opened.settled);
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "http://127.0.0.1/b.jpg", "http://127.0.0.1/c.jpg")),
                intent.getStringArrayListExtra("photos"));
        PhotoPagerActivity pager = Screens.startNext(main, PhotoPagerActivity.class);
        // Index 1 is the position of currentImageUrl in imageUrls.
        assertEquals(1, ((ViewPager) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0)).getCurrentItem());
    }

    @Test
    public void videoPlayerShowsTitleAndPreviewAndPlaysTheUrl() {
        MainActivity main = AppRunner.launch().get();
        // An 8x6 bitmap is encoded as PNG and Base64 with NO_WRAP, so the string has no line
        // breaks. The width of 8 checked below shows this preview was decoded and shown.
        Bitmap preview = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        preview.compress(Bitmap.CompressFormat.PNG, 100, png);
        String previewData = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        VideoPlayerModule player = AppRunner.reactContext(main).getNativeModule(VideoPlayerModule.class);
        RecordingPromise opened = new RecordingPromise();
        player.play(JavaOnlyMap.of("url", "http://127.0.0.1/v.mp4", "title", "小视频", "previewData", previewData),
                opened);
        assertTrue(opened.settled);
        VideoPlayerActivity activity = Screens.startNext(main, VideoPlayerActivity.class);

        assertEquals("小视频", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());
        ImageView previewView = (ImageView) activity.findViewById(R.id.video_preview);
        assertEquals(View.VISIBLE, previewView.getVisibility());
        assertEquals(8, ((BitmapDrawable) previewView.getDrawable()).getBitmap().getWidth());
        VideoView videoView = (VideoView) activity.findViewById(R.id.video_view);
        assertEquals("http://127.0.0.1/v.mp4", shadowOf(videoView).getVideoURIString());

        // Playback starting hides the preview.
        assertNotNull(shadowOf(videoView).getOnPreparedListener());
        // Calling the prepared listener with null stands for playback starting; the activity's
        // listener must not use its argument.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, previewView.getVisibility());
    }

    @Test
    public void withNoScreenShownEachLaunchRejects() {
        ActivityController<MainActivity> controller = AppRunner.launch();
        ReactContext context = AppRunner.reactContext(controller.get());
        // The activity is destroyed before the calls, so no screen is shown when each module tries
        // to launch.
        controller.pause().stop().destroy();
        RecordingPromise picked = new RecordingPromise();
        context.getNativeModule(ImagePickerModule.class).launchImageGallery(new JavaOnlyMap(), picked);
        RecordingPromise browsed = new RecordingPromise();
        context.getNativeModule(ImageBrowseModule.class).launch(JavaOnlyMap.of("imageUrls", JavaOnlyArray.of("http://127.0.0.1/a.jpg"),
                "currentImageUrl", "http://127.0.0.1/a.jpg"), browsed);
        RecordingPromise played = new RecordingPromise();
        context.getNativeModule(VideoPlayerModule.class).play(JavaOnlyMap.of("url", "http://127.0.0.1/v.mp4"), played);
        for (RecordingPromise promise : Arrays.asList(picked, browsed, played)) {
            assertEquals("error", promise.rejectCode);
        }
    }
}
