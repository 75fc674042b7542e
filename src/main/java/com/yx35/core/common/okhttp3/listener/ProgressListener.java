/*
 * Callback contract receiving bytes written, total content length and a completion flag.
 */
package com.yx35.core.common.okhttp3.listener;

public interface ProgressListener {
  void onProgress(long bytesWritten, long contentLength, boolean done);
}
