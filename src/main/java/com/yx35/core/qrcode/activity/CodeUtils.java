/*
 * Holds a callback interface for analysis success, with bitmap and result text, or failure.
 */
package com.yx35.core.qrcode.activity;

import android.graphics.Bitmap;

public class CodeUtils {

  public interface AnalyzeCallback {

    void onAnalyzeSuccess(Bitmap mBitmap, String result);

    void onAnalyzeFailed();
  }


}
