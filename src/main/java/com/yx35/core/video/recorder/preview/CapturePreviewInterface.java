/*
 * Single-method callback through which preview failures are reported to a listener.
 */
package com.yx35.core.video.recorder.preview;

public interface CapturePreviewInterface {
    public void onCapturePreviewFailed();
}
