/*
 * Drives one camera recording session. The constructor opens the camera and registers for the
 * preview surface's callbacks, and surfaceCreated then starts the preview on that surface.
 * startRecording builds a MediaRecorder on the unlocked camera and starts it. A recording ends
 * through stopRecording, or through onInfo when the configured duration or file size limit is
 * reached, and each start, success, stop and failure is reported to the VideoRecorderInterface.
 * The recording and released flags are the shared state: start and stop return early when already
 * in the requested state, and releaseAllResources makes every later start be refused.
 */
package com.yx35.core.video.recorder.recorder;

import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import com.yx35.core.video.recorder.CLog;
import com.yx35.core.video.recorder.VideoFile;
import com.yx35.core.video.recorder.camera.CameraWrapper;
import com.yx35.core.video.recorder.configuration.CaptureConfiguration;
import com.yx35.core.video.recorder.preview.CapturePreviewInterface;

import java.io.IOException;

/**
 * Records the camera with MediaRecorder into the video file, with the configuration's size,
 * bitrate and limits, while the camera previews on the given surface. Every outcome is reported
 * through VideoRecorderInterface. Once its resources are released it can't record again.
 */
public class VideoRecorder implements SurfaceHolder.Callback, CapturePreviewInterface, MediaRecorder.OnInfoListener {
    private static final String TAG = "VideoRecorder";

    private final VideoRecorderInterface recorderInterface;
    private final CaptureConfiguration captureConfiguration;
    private final VideoFile videoFile;
    private final CameraWrapper cameraWrapper;
    private final SurfaceHolder previewHolder;
    /**
     * Created anew by each initializeMediaRecorder and set back to null by
     * releaseRecorderResources, so it is non-null only from a start attempt until the following
     * stop or failure.
     */
    private MediaRecorder recorder;
    /**
     * Set only after start succeeds and cleared by stopRecording, so repeated start or stop calls
     * do nothing.
     */
    private boolean recording = false;
    /**
     * Set by releaseAllResources and never cleared, so initializeMediaRecorder refuses any later
     * start.
     */
    private boolean released = false;

    public VideoRecorder(VideoRecorderInterface recorderInterface, CaptureConfiguration captureConfiguration,
                         VideoFile videoFile, CameraWrapper cameraWrapper, SurfaceHolder previewHolder) {
        this.recorderInterface = recorderInterface;
        this.captureConfiguration = captureConfiguration;
        this.videoFile = videoFile;
        this.cameraWrapper = cameraWrapper;
        this.previewHolder = previewHolder;

        // If the camera fails to open, the failure is reported and the constructor returns before
        // adding the surface callback, so surfaceCreated never runs for this instance and no
        // preview starts.
        try {
            cameraWrapper.openCamera();
        } catch (RuntimeException e) {
            recorderInterface.onRecordingFailed("Unable to open camera");
            return;
        }
        previewHolder.addCallback(this);
    }

    public boolean isRecording() {
        return recording;
    }

    public void startRecording() {
        if (recording) {
            return;
        }
        // prepare must follow all the setter calls in initializeMediaRecorder, and start must
        // follow prepare; an IO or runtime failure in any of the three steps frees the half-built
        // recorder before the failure is reported.
        try {
            initializeMediaRecorder();
            recorder.prepare();
            recorder.start();
        } catch (AlreadyUsedException e) {
            CLog.d(TAG, "The recorder's resources are already released");
            return;
        } catch (IOException | RuntimeException e) {
            releaseRecorderResources();
            recorderInterface.onRecordingFailed("Unable to record video");
            return;
        }
        recording = true;
        recorderInterface.onRecordingStarted();
    }

    private void initializeMediaRecorder() throws AlreadyUsedException {
        // A null camera covers both a released wrapper and one that never opened.
        if (released || cameraWrapper.getCamera() == null) {
            throw new AlreadyUsedException();
        }
        // The camera is unlocked before MediaRecorder.setCamera so that the recorder can take it
        // over.
        cameraWrapper.unlockCameraForRecording();
        recorder = new MediaRecorder();
        recorder.setCamera(cameraWrapper.getCamera());
        // MediaRecorder needs its sources before the output format, and the format before the
        // size, bitrate, encoders and output file; calling these out of order makes them throw,
        // and startRecording then reports a failure.
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoSize(captureConfiguration.getVideoWidth(), captureConfiguration.getVideoHeight());
        recorder.setVideoEncodingBitRate(captureConfiguration.getVideoBitrate());
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOrientationHint(cameraWrapper.getRecordingOrientation());
        recorder.setOutputFile(videoFile.getFullPath());
        recorder.setMaxDuration(captureConfiguration.getMaxCaptureDuration());
        // A size of zero or less leaves the file size unlimited, while the duration limit is
        // passed on as it is.
        if (captureConfiguration.getMaxCaptureFileSize() > 0) {
            recorder.setMaxFileSize(captureConfiguration.getMaxCaptureFileSize());
        }
        recorder.setPreviewDisplay(previewHolder.getSurface());
        recorder.setOnInfoListener(this);
    }

    /**
     * Ends a running recording; message says why (null when the user stopped it).
     */
    public void stopRecording(String message) {
        if (!recording) {
            return;
        }
        // If stop throws, the error is only logged: onRecordingSuccess is skipped, but the
        // recorder is still released and onRecordingStopped still receives the message.
        try {
            recorder.stop();
            recorderInterface.onRecordingSuccess();
        } catch (RuntimeException e) {
            CLog.d(TAG, "Failed to stop recording");
        }
        recording = false;
        releaseRecorderResources();
        recorderInterface.onRecordingStopped(message);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // MediaRecorder calls this when a limit set in initializeMediaRecorder is reached, and
        // other info codes are ignored; the message tells the listener which limit ended the
        // recording.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            stopRecording("Capture stopped - Max duration limit reached");
        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stopRecording("Capture stopped - Max file size reached");
        }
    }

    /** Turns the flash on or off; returns whether it is on. */
    public boolean toggleFlash() {
        return cameraWrapper.toggleFlash();
    }

    /**
     * The field is nulled after release, so a second call, or a call after a failed start, does
     * nothing.
     */
    private void releaseRecorderResources() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * The recorder is released before the camera it uses, and the surface callback is removed so a
     * later surfaceCreated cannot start a preview on the released camera.
     */
    public void releaseAllResources() {
        releaseRecorderResources();
        cameraWrapper.stopPreview();
        cameraWrapper.releaseCamera();
        previewHolder.removeCallback(this);
        released = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The preview can start only once the surface exists; if it fails, onCapturePreviewFailed
        // reports it as a recording failure.
        try {
            cameraWrapper.startPreview(holder);
        } catch (IOException | RuntimeException e) {
            onCapturePreviewFailed();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onCapturePreviewFailed() {
        recorderInterface.onRecordingFailed("Unable to show camera preview");
    }
}
