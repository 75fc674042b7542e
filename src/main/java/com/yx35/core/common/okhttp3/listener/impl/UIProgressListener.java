/*
 * Lets subclasses take upload progress on the main thread. Each onProgress call posts a Runnable
 * to a main-looper Handler. That Runnable later calls onUIProgress with the same three values, in
 * the order the calls were posted.
 */
package com.yx35.core.common.okhttp3.listener.impl;

import android.os.Handler;
import android.os.Looper;

import com.yx35.core.common.okhttp3.listener.ProgressListener;

/**
 * Hands the progress reported on OkHttp's thread to onUIProgress on the main thread.
 */
public abstract class UIProgressListener implements ProgressListener {
    /**
     * The Handler is tied to the main looper whichever thread builds the listener.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onProgress(final long bytesWritten, final long contentLength, final boolean done) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgress(bytesWritten, contentLength, done);
            }
        });
    }

    public abstract void onUIProgress(long bytesWritten, long contentLength, boolean done);
}
