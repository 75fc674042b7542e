/*
 * Exposes a React Native method named RCTImageBrowser that opens the photopicker library's
 * PhotoPreview over a list of image URLs, starting at the one matching a given URL. Each URL is
 * converted before the list is handed over, and the promise resolves with null as soon as the
 * preview is started.
 */
package com.yx35.core.image;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPreview;

public class ImageBrowseModule extends ReactContextBaseJavaModule {

  public ImageBrowseModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RCTImageBrowser";
  }

  @ReactMethod
  public void launch(ReadableMap options, Promise promise) {
    if (getCurrentActivity() == null) {
      promise.reject("error", "can't find current Activity");
      return;
    }
    ReadableArray imageUrlArray = options.getArray("imageUrls");
    String currentImageUrl = options.getString("currentImageUrl");

    int currentIndex = 0;
    ArrayList<String> imageUris = new ArrayList<>();
    for (int i = 0; i < imageUrlArray.size(); i++) {
      String imageUrl = imageUrlArray.getString(i);
      // The match ignores case. With duplicates the last matching index wins, and with no match
      // the preview starts at index 0.
      if (!TextUtils.isEmpty(imageUrl) && imageUrl.equalsIgnoreCase(currentImageUrl))
        currentIndex = i;
      Uri imageUri = Uri.parse(imageUrl);
      String scheme = imageUri.getScheme();
      if (scheme != null && scheme.equalsIgnoreCase("file")) {
        imageUris.add(imageUri.getPath());
      }
      else {
        imageUris.add(imageUri.toString());
      }
    }

    PhotoPreview.builder()
            .setShowDeleteButton(false)
            .setPhotos(imageUris)
            .setCurrentItem(currentIndex)
            .start(getCurrentActivity());
    promise.resolve(null);
  }
}
