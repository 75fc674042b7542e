/*
 * Robolectric tests of QR scanning and location. Scanning feeds NV21 camera preview frames to
 * CaptureActivity through the shadow camera. Location picking uses a fixed last-known GPS position
 * and the KnownPlaces geocoder shadow, and a location message cell opens LocationActivity. Each
 * test starts with MainActivity launched by launch, calls a native module with a RecordingPromise,
 * opens the started screen with Screens and returns its result.
 */
package com.yx35.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valrelio.AppRunner;
import com.valrelio.MainActivity;
import com.valrelio.RecordingPromise;
import com.valrelio.Screens;
import com.yx35.core.Location.LocationActivity;
import com.yx35.core.Location.LocationPickerActivity;
import com.yx35.core.Location.LocationPickerModule;
import com.yx35.core.qrcode.QRCodeReaderModule;
import com.yx35.core.qrcode.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanAndLocationTest.KnownPlaces.class)
public class ScanAndLocationTest {
    private MainActivity main;

    @Before
    public void launch() {
        main = AppRunner.launch().get();
    }

    /** A preview frame (NV21) of the camera's preview size showing the matrix, white around it. */
    private static byte[] frame(Camera camera, BitMatrix matrix) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane followed by chroma at half that size. A 640x480
        // preview therefore needs 640*480*3/2 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // Filling with 0xFF makes the whole frame white, so a null matrix gives a blank frame with
        // nothing to decode.
        java.util.Arrays.fill(data, (byte) 0xFF);
        for (int y = 0; matrix != null && y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Only the luma plane is written, offset 20 px right and down. With width 640,
                    // module (0,0) lands at 20*640+20 = 12820. A 200x200 code needs a preview of
                    // at least 220x220.
                    data[(y + 20) * size.width + x + 20] = 0;
                }
            }
        }
        return data;
    }

    @Test
    public void scanResolvesTheTextOfTheCodeInAPreviewFrame() throws Exception {
        QRCodeReaderModule reader = AppRunner.reactContext(main).getNativeModule(QRCodeReaderModule.class);
        RecordingPromise scanned = new RecordingPromise();
        reader.scan(new JavaOnlyMap(), scanned);
        CaptureActivity capture = Screens.startNext(main, CaptureActivity.class);
        // Reads CaptureActivity's private field named "camera", so renaming that field breaks this
        // test.
        Camera camera = ReflectionHelpers.getField(capture, "camera");

        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        // A blank frame must not finish the capture screen.
        assertFalse(capture.isFinishing());

        BitMatrix code = new QRCodeWriter().encode("https://example.com/qr", BarcodeFormat.QR_CODE, 200, 200);
        shadowOf(camera).invokePreviewCallback(frame(camera, code));
        // returnResult asserts the capture finished, which shows the second frame was decoded.
        Screens.returnResult(main, capture);
        ReadableMap result = (ReadableMap) scanned.value;
        assertEquals("scan", result.getString("action"));
        assertEquals("success", result.getString("status"));
        assertEquals("https://example.com/qr", result.getString("result"));
    }

    /** A device whose camera can't be opened. */
    @Implements(Camera.class)
    public static class UnavailableCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = UnavailableCamera.class)
    public void scanWithoutACameraResolvesFailed() {
        QRCodeReaderModule reader = AppRunner.reactContext(main).getNativeModule(QRCodeReaderModule.class);
        RecordingPromise scanned = new RecordingPromise();
        reader.scan(new JavaOnlyMap(), scanned);
        // The capture screen must finish during setup when the camera fails to open, since
        // returnResult asserts that it is finishing.
        Screens.returnResult(main, Screens.startNext(main, CaptureActivity.class));
        assertEquals("failed", ((ReadableMap) scanned.value).getString("status"));
    }

    /**
     * Enables the GPS provider with a fixed last-known location timestamped 1000 ms. It also makes
     * KnownPlaces return one address whose first line is the given text, whatever coordinates are
     * asked.
     */
    private static void placeDevice(double lat, double lng, String address) {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(1000);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address answer = new Address(Locale.CHINA);
        answer.setAddressLine(0, address);
        KnownPlaces.answer = Collections.singletonList(answer);
    }

    /** The device's geocoding service, which knows one address. */
    @Implements(Geocoder.class)
    public static class KnownPlaces {
        static List<Address> answer = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    @Test
    public void locationPickerResolvesThePositionItsAddressAndTheSnapshot() throws Exception {
        placeDevice(31.2304, 121.4737, "上海市人民广场");
        LocationPickerModule picker = AppRunner.reactContext(main).getNativeModule(LocationPickerModule.class);
        RecordingPromise picked = new RecordingPromise();
        // 0xFFFFFFFF is -1 as an int; it is checked against the send button's text color below.
        picker.launchLocationPicker(JavaOnlyMap.of("barBgColor", 0xFF222222, "barTintColor", 0xFFFFFFFF,
                "rightBarButtonTitle", "发送", "noData", false), picked);
        LocationPickerActivity activity = Screens.startNext(main, LocationPickerActivity.class);
        Button send = (Button) activity.findViewById(R.id.location_right_button);
        assertEquals("发送", send.getText().toString());
        assertEquals(0xFFFFFFFF, send.getCurrentTextColor());
        send.performClick();
        Screens.returnResult(main, activity);

        ReadableMap result = (ReadableMap) picked.value;
        assertEquals("success", result.getString("status"));
        assertEquals("上海市人民广场", result.getString("locationName"));
        assertEquals(31.2304, result.getDouble("latitude"), 1e-9);
        assertEquals(121.4737, result.getDouble("longitude"), 1e-9);
        // shotUrl is a URI, and its path is the snapshot file on disk.
        File shot = new File(android.net.Uri.parse(result.getString("shotUrl")).getPath());
        byte[] jpeg = Files.readAllBytes(shot.toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // thumbnailImage must be the Base64 of exactly the bytes in the snapshot file.
        assertArrayEquals(jpeg, Base64.decode(result.getString("thumbnailImage"), Base64.NO_WRAP));

        // Back cancels.
        RecordingPromise cancelled = new RecordingPromise();
        picker.launchLocationPicker(JavaOnlyMap.of("barBgColor", 0xFF222222, "barTintColor", 0xFFFFFFFF,
                "rightBarButtonTitle", "发送", "noData", true), cancelled);
        activity = Screens.startNext(main, LocationPickerActivity.class);
        activity.onBackPressed();
        Screens.returnResult(main, activity);
        assertEquals("cancel", ((ReadableMap) cancelled.value).getString("status"));
    }

    @Test
    public void locationPickerWithoutAKnownPositionRejects() {
        LocationPickerModule picker = AppRunner.reactContext(main).getNativeModule(LocationPickerModule.class);
        RecordingPromise picked = new RecordingPromise();
        picker.launchLocationPicker(JavaOnlyMap.of("barBgColor", 0, "barTintColor", 0,
                "rightBarButtonTitle", "发送", "noData", true), picked);
        // The picker screen must finish during setup when there is no position, since returnResult
        // asserts that it is finishing.
        Screens.returnResult(main, Screens.startNext(main, LocationPickerActivity.class));
        assertEquals("ERROR", picked.rejectCode);
    }

    @Test
    public void locationCellTapShowsItsCoordinatesInLocationActivity() {
        // The device position differs from the message's coordinates on purpose. The coordinates
        // shown come from the message, while the address comes from KnownPlaces, which ignores
        // coordinates.
        placeDevice(0, 0, "北京市天安门");
        ReadableMap message = JavaOnlyMap.of("messageId", 7, "conversationType", 1, "targetId", "friend",
                "messageDirection", 2, "content", JavaOnlyMap.of("type", "location", "lat", 39.9087, "lng", 116.3975,
                        "poi", "天安门"));
        View cell = AppRunner.render(main, "RCTLocationMessageCell", JavaOnlyMap.of("message", message));
        ((android.view.ViewGroup) cell).getChildAt(0).performClick();

        LocationActivity activity = Screens.startNext(main, LocationActivity.class);
        assertEquals(39.9087, activity.getIntent().getDoubleExtra("lat", 0), 1e-9);
        // Each coordinate is shown with six decimals: 39.9087 becomes 39.908700.
        assertEquals("39.908700, 116.397500",
                ((TextView) activity.findViewById(R.id.location_coordinates)).getText().toString());
        assertEquals("北京市天安门", ((TextView) activity.findViewById(R.id.location_address)).getText().toString());
    }
}
