/*
 * Listener for recording events: started, succeeded, and failed or stopped with a message.
 */
package com.yx35.core.video.recorder.recorder;

public interface VideoRecorderInterface {

    public void onRecordingStarted();

    public void onRecordingSuccess();

    public void onRecordingFailed(String message);

    public void onRecordingStopped(String message);
}
