/*
 * Exposes a React Native method named RCTImagePicker that opens the photopicker library's picker
 * and settles a stored promise from the activity result. launchImageGallery saves the promise in a
 * field and starts the picker with request code 10088. onActivityResult, registered in the
 * constructor, matches that code and resolves with the selected photo paths or rejects on failure
 * or cancellation.
 */
package com.yx35.core.image;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

/**
 * native gateway
 */
public class ImagePickerModule extends ReactContextBaseJavaModule implements ActivityEventListener {

  /**
   * Promise of the latest launchImageGallery call; a new call replaces it, so only the newest
   * request is settled.
   */
  private Promise promise;

  public ImagePickerModule(ReactApplicationContext reactContext) {
    super(reactContext);
    reactContext.addActivityEventListener(this);
  }

  @Override
  public String getName() {
    return "RCTImagePicker";
  }

  @ReactMethod
  public void launchImageGallery(ReadableMap options, final Promise promise) {
    this.promise = promise;
    Activity currentActivity = getCurrentActivity();
    if (currentActivity == null) {
      promise.reject("error", "can't find current Activity");
      return;
    }
    // Allows up to 6 photos, with camera entry, GIFs and preview enabled; 10088 must match the
    // check in onActivityResult.
    PhotoPicker.builder()
            .setPhotoCount(6)
            .setShowCamera(true)
            .setShowGif(true)
            .setPreviewEnabled(true)
            .start(currentActivity, 10088);
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (requestCode == 10088) {
      Promise pickPromise = promise;
      // Only RESULT_OK and RESULT_CANCELED settle the promise; any other result code leaves it
      // pending.
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          ArrayList<String> photos =
                  data.getStringArrayListExtra("SELECTED_PHOTOS");
          WritableArray response = Arguments.createArray();
          for (String path : photos){
            response.pushString(path);
          }
          pickPromise.resolve(response);
        } else {
          pickPromise.reject("pick_fail", "选择图片失败");
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        pickPromise.reject("user_cancelled", "User has cancelled.");
      }
    }
  }

  @Override
  public void onNewIntent(Intent intent) {

  }
}
