/*
 * Wraps an OkHttp RequestBody together with a ProgressListener into a new ProgressRequestBody,
 * returned for use in place of the original body.
 */
package com.yx35.core.common.okhttp3.helper;

import com.yx35.core.common.okhttp3.listener.ProgressListener;
import com.yx35.core.common.okhttp3.progress.ProgressRequestBody;

import okhttp3.RequestBody;

public class ProgressHelper {
  public static ProgressRequestBody addProgressRequestListener(RequestBody requestBody,
      ProgressListener progressRequestListener) {
    return new ProgressRequestBody(requestBody, progressRequestListener);
  }
}
