/*
 * Exposes a React Native method named RCTVideoPlayer that starts VideoPlayerActivity with the
 * video URL and optional preview and title extras copied from the options map. The promise
 * resolves as soon as the activity is started, not when playback ends.
 */
package com.yx35.core.video.player;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class VideoPlayerModule extends ReactContextBaseJavaModule {
  public VideoPlayerModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RCTVideoPlayer";
  }

  @ReactMethod
  public void play(ReadableMap options, Promise promise) {
    // The url is forwarded unchecked, so the player receives whatever string the caller supplied.
    String videoUrl = options.getString("url");
    Activity activity = getCurrentActivity();
    if (activity == null) {
      promise.reject("error", "can't find current Activity");
      return;
    }
    Intent intent = new Intent(activity, VideoPlayerActivity.class);
    intent.putExtra("videoUrl", videoUrl);

    // previewData wins over previewUri: when both keys are present, only previewData is forwarded.
    if (options.hasKey("previewData")) {
      String previewData = options.getString("previewData");
      intent.putExtra("previewData", previewData);
    } else if (options.hasKey("previewUri")) {
      String previewUri = options.getString("previewUri");
      intent.putExtra("previewUri", previewUri);
    }

    if (options.hasKey("title")) {
      String videoTitle = options.getString("title");
      intent.putExtra("title", videoTitle);
    }

    activity.startActivity(intent);
    promise.resolve(null);
  }
}
