/*
 * Exposes a React Native method that opens LocationPickerActivity for a result and settles the
 * caller's promise from that result. launchLocationPicker stores the options and promise in
 * fields, copies the bar colors and button title into the intent, and starts the activity with
 * request code 10089. onActivityResult later reads those same fields when that code comes back.
 * Because the fields hold a single pending call, a new launch replaces the earlier promise and
 * options.
 */
package com.yx35.core.Location;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.yx35.core.common.IOHelper;

import java.io.File;
import java.io.FileInputStream;

public class LocationPickerModule extends ReactContextBaseJavaModule  implements ActivityEventListener {
    /**
     * Promise of the latest launch. It is settled in onActivityResult, or rejected at launch when
     * there is no current activity or the picker cannot start.
     */
    private Promise mPromise;
    private ReadableMap mOptions;

    public LocationPickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering here is what routes activity results to onActivityResult below.
        reactContext.addActivityEventListener(this);
    }
    @Override
    public String getName() {
        // The JavaScript side finds this module under this name.
        return "RCTLocationPicker";
    }

    @ReactMethod
    public void launchLocationPicker(ReadableMap options,  Promise promise) {
        this.mOptions = options;
        this.mPromise = promise;
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            mPromise.reject("error", "can't find current Activity");
            return;
        }
        try {
            int barBgColor = options.getInt("barBgColor");
            int barTintColor = options.getInt("barTintColor");
            String rightBarButtonTitle =  options.getString("rightBarButtonTitle");
            Intent intent = new Intent(currentActivity, LocationPickerActivity.class);
            intent.putExtra("barBgColor", barBgColor);
            intent.putExtra("barTintColor", barTintColor);
            intent.putExtra("rightBarButtonTitle", rightBarButtonTitle);
            // This request code must match the one checked in onActivityResult, or the result is
            // ignored.
            currentActivity.startActivityForResult(intent, 10089);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            mPromise.reject("error", "Cannot launch location picker");
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every activity result in the app arrives here, so results for other requests are
        // filtered out by request code.
        if (requestCode == 10089) {
            if (resultCode == Activity.RESULT_OK) {
                WritableMap response  = Arguments.createMap();
                response.putString("status", "success");
                response.putString("locationName", data.getStringExtra("address"));
                // Coordinates that are missing from the result intent default to 0.
                response.putDouble("latitude", data.getDoubleExtra("lat", 0));
                response.putDouble("longitude", data.getDoubleExtra("lng", 0));

                String mCurrentPhotoPath= data.getStringExtra("path");
                final File big = new File(mCurrentPhotoPath);
                response.putString("shotUrl", Uri.fromFile(big).toString());
                // Reads the options saved by the launch call. With noData true, the response
                // carries only the file URL and no image bytes.
                boolean noData = this.mOptions.getBoolean("noData");
                if(!noData){
                    try {
                        FileInputStream inputStream = new FileInputStream(big);
                        byte[] bytes = IOHelper.toByteArray(inputStream);
                        inputStream.close();
                        // NO_WRAP keeps the Base64 text on a single line with no line breaks.
                        String mediaData = Base64.encodeToString(bytes, Base64.NO_WRAP);
                        response.putString("thumbnailImage", mediaData);
                    } catch (Exception e) {
                        // A read failure is swallowed, so the promise still resolves, just without
                        // thumbnailImage.
                        e.printStackTrace();
                    }
                }
                this.mPromise.resolve(response);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                WritableMap response  = Arguments.createMap();
                response.putString("status", "cancel");
                response.putString("locationName", "");
                response.putDouble("latitude", 0);
                response.putDouble("longitude", 0);
                this.mPromise.resolve(response);
            } else if(resultCode == 753245) {
                this.mPromise.reject("ERROR", "选择位置失败");
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
