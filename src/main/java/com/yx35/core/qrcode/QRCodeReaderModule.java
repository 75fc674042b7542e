/*
 * Exposes a React Native method named RCTQRCodeReader that starts CaptureActivity with request
 * code 10090 and reports the outcome through a stored promise. onActivityResult reads result_type
 * from the returned extras and resolves, never rejects, with a map whose action is scan and whose
 * status is success, failed or unknown.
 */
package com.yx35.core.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.yx35.core.qrcode.activity.CaptureActivity;

public class QRCodeReaderModule extends ReactContextBaseJavaModule implements ActivityEventListener{

  private Promise promise;

  public QRCodeReaderModule(ReactApplicationContext reactContext) {
    super(reactContext);
    reactContext.addActivityEventListener(this);
  }

  @Override
  public String getName() {
    return "RCTQRCodeReader";
  }

  @ReactMethod
  public void scan(ReadableMap options, final Promise promise) {
    // Stored before the activity check, so even a rejected call replaces the pending promise.
    this.promise = promise;
    Activity activity = getCurrentActivity();
    if(activity != null && !activity.isFinishing()){
      Intent intent = new Intent(activity, CaptureActivity.class);
      activity.startActivityForResult(intent, 10090);
    }else{
      promise.reject(new IllegalStateException("activity is enable"));
    }
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // Only code 10090 is handled, and a null Intent or extras bundle leaves the promise unsettled.
    if( requestCode == 10090 && data != null){
      Bundle bundle = data.getExtras();
      if(bundle != null && promise != null){
        WritableMap response = Arguments.createMap();
        response.putString("action","scan");
        // result_type: 1 = success, 2 = failed
        if (bundle.getInt("result_type") == 1) {
          // Only success carries scanned text; failed and unknown both send an empty result
          // string.
          String result= bundle.getString("result_string");
          response.putString("status","success");
          response.putString("result", result);
        } else if (bundle.getInt("result_type") == 2) {
          response.putString("status", "failed");
          response.putString("result", "");
        } else {
          response.putString("status", "unknown");
          response.putString("result", "");
        }
        promise.resolve(response);
      }
    }
  }

  @Override
  public void onNewIntent(Intent intent) {

  }
}
