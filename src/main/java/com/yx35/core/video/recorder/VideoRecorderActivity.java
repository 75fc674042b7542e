/*
 * Runs a hold-to-record video capture screen and returns the recorded file path to its caller as
 * the activity result. Pressing the start button begins recording through VideoRecorder, and
 * releasing stops it. Sliding the finger more than 100 pixels up marks the take as cancelled,
 * swaps the progress bar and label to red backgrounds, and makes a long-enough stop delete the
 * file rather than return it. The recorder and its SurfaceView are built in onResume and torn down
 * in onPause, and the camera switch rebuilds both. VideoRecorderInterface callbacks drive the
 * progress display and choose between RESULT_OK, RESULT_CANCELED and a custom error code.
 */
package com.yx35.core.video.recorder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yx35.core.R;
import com.yx35.core.video.recorder.camera.CameraHelper;
import com.yx35.core.video.recorder.camera.CameraSession;
import com.yx35.core.video.recorder.camera.CameraWrapper;
import com.yx35.core.video.recorder.camera.NativeCamera;
import com.yx35.core.video.recorder.configuration.CaptureConfiguration;
import com.yx35.core.video.recorder.preview.CaptureLayout;
import com.yx35.core.video.recorder.recorder.VideoRecorder;
import com.yx35.core.video.recorder.recorder.VideoRecorderInterface;

import java.io.File;

public class VideoRecorderActivity extends Activity implements VideoRecorderInterface {
  private CaptureLayout mCaptureLayout;
  private SurfaceView mSurfaceView;
  private CheckBox switchCameraBtn;
  private CheckBox flashBtn;
  private VideoRecorder mVideoRecorder;
  private Button startBtn;
  private CameraSession mCameraSession;
  private ProgressBar progressBar;
  private Drawable progressDrawable;
  private Drawable progressRedDrawable;
  /**
   * Cached maximum of the progress bar; refreshTimeIndicator splits it into the primary fill and
   * the secondary remainder.
   */
  private int progressBarMax;

  // The release label
  private TextView releaseLabel;
  /**
   * Original background of the release label, restored when the finger returns below the cancel
   * threshold.
   */
  private Drawable releaseLabelDrawable;
  private Drawable releaseLabelRedDrawable;

  /**
   * Output file taken from the saved state or the launching Intent in onCreate;
   * onSaveInstanceState and every finish path need it.
   */
  private VideoFile mVideoFile = null;
  private CaptureConfiguration mCaptureConfiguration;

  // is cancel record "true"
  private boolean isCancelRecord = false;

  /**
   * Elapsed time counted by mRecordingTimeUpdater in 500 ms steps, not read from the recorder; it
   * is compared against the minimum duration on stop.
   */
  private int mRecordingMilliseconds;
  private Handler mRecordingTimeHandler = new Handler();

  /**
   * Y coordinate of the press, used as the baseline for the upward cancel gesture.
   */
  private float mDownY;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    CLog.toggleLogging(this);

    this.setContentView(R.layout.activity_video_recorder);

    // Fetch arguments passed in through the intent
    initializeCaptureConfiguration(savedInstanceState);

    this.mCameraSession = new CameraSession();

    int videoWidth = mCaptureConfiguration.getVideoWidth();
    int videoHeight = mCaptureConfiguration.getVideoHeight();

    mCaptureLayout = (CaptureLayout) findViewById(R.id.captureLayout);
    // Keeps the preview at the configured aspect ratio; 1.0f forces float division, e.g. 640x480
    // gives 1.333 instead of 1.
    mCaptureLayout.setViewWHRatio(1.0f * videoWidth / videoHeight);

    this.findViewById(R.id.quitBtn).setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        finishCancelled();
      }
    });
    this.flashBtn = (CheckBox)this.findViewById(R.id.recorder_flashlight);
    this.flashBtn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        try {
          // The return value of toggleFlash is taken as the new flash state, so the checkbox
          // follows the recorder rather than the click.
          if (mVideoRecorder.toggleFlash()) {
            flashBtn.setChecked(true);
          } else {
            flashBtn.setChecked(false);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    this.switchCameraBtn = (CheckBox)this.findViewById(R.id.recorder_switch_camera);
    if (mCameraSession.hasMultipleCameras()) {
      this.switchCameraBtn.setVisibility(View.VISIBLE);
      this.switchCameraBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          switchCamera();
        }
      });
    } else {
      this.switchCameraBtn.setVisibility(View.GONE);
    }
    this.progressBar = (ProgressBar) findViewById(R.id.record_progress);
    this.progressBar.setProgress(0);
    this.progressDrawable = progressBar.getProgressDrawable();
    this.progressRedDrawable =
        ContextCompat.getDrawable(this.getBaseContext(), R.drawable.video_record_progress_red);
    this.progressBarMax = this.progressBar.getMax();
    // Secondary progress starts full, with the whole bar counted as the unfilled remainder;
    // refreshTimeIndicator shrinks it as the primary fill grows.
    this.progressBar.setSecondaryProgress(progressBarMax);

    this.releaseLabel = (TextView) this.findViewById(R.id.releaseLabel);
    this.releaseLabelDrawable = this.releaseLabel.getBackground();
    this.releaseLabelRedDrawable =
        ContextCompat.getDrawable(this.getBaseContext(), R.drawable.video_release_label_bg_red);

    startBtn = (Button) this.findViewById(R.id.button_start);
    startBtn.setOnTouchListener(buttonStartTouchListener);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Saves the output path so generateOutputFile can reuse it when the activity is recreated.
    savedInstanceState.putString("com.yx35.core.video.savedoutputfilename",
        this.mVideoFile.getFullPath());
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The recorder and surface are rebuilt on every resume because onPause releases them.
    installRecording();
  }

  @Override
  protected void onPause() {
    uninstallRecording();
    super.onPause();
  }

  @Override
  public void onBackPressed() {
    this.finishCancelled();
  }

  private void installRecording() {
    // A fresh SurfaceView is created on each install; uninstallRecording removes the old one.
    this.mSurfaceView = new SurfaceView(this);
    mCaptureLayout.addView(this.mSurfaceView);

    int cameraID = this.mCameraSession.getDefaultCameraID();

    WindowManager windowManager = this.getWindowManager();
    Display display = windowManager.getDefaultDisplay();
    // Display rotation is read only at install time and is not refreshed until the next install.
    int rotation = display.getRotation();

    this.mVideoRecorder =
        new VideoRecorder(this, this.mCaptureConfiguration, this.mVideoFile,
            new CameraWrapper(new NativeCamera(cameraID), rotation), this.mSurfaceView.getHolder());

    // The flash control is shown only when the device has a flash and the selected camera faces
    // back.
    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        && CameraHelper.isCameraFacingBack(cameraID)) {
      this.flashBtn.setVisibility(View.VISIBLE);
    } else {
      this.flashBtn.setVisibility(View.GONE);
    }
  }

  private void uninstallRecording() {
    if (this.mVideoRecorder != null) {
      // Stops any take in progress before the recorder is released and the surface detached.
      this.mVideoRecorder.stopRecording(null);
    }
    releaseAllResources();

    if (this.mSurfaceView != null) {
      mCaptureLayout.removeView(this.mSurfaceView);
      this.mSurfaceView = null;
    }
  }

  private void switchCamera() {
    boolean isBackFacingCameraId = this.mCameraSession.switchCameraID();

    // Both buttons are hidden during the rebuild; installRecording then resets flash visibility
    // for the new camera.
    this.switchCameraBtn.setVisibility(View.GONE);
    this.flashBtn.setVisibility(View.GONE);
    uninstallRecording();
    installRecording();
    this.switchCameraBtn.setVisibility(View.VISIBLE);

    // The switch checkbox is unchecked for the back camera and checked otherwise; returning to the
    // back camera also clears the flash checkbox.
    if(isBackFacingCameraId){
      this.switchCameraBtn.setChecked(false);
      this.flashBtn.setChecked(false);
    }else{
      this.switchCameraBtn.setChecked(true);
    }
  }

  /**
   * Start recording
   */
  private void startRecording() {
    if (this.mVideoRecorder != null) {
      this.mVideoRecorder.startRecording();
    }
  }

  private void stopRecording() {
    if (this.mVideoRecorder != null) {
      this.mVideoRecorder.stopRecording(null);
    }
  }

  private View.OnTouchListener buttonStartTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Each press starts a fresh take that is not cancelled.
          isCancelRecord = false;
          mDownY = event.getY();
          startRecording();
          break;
        case MotionEvent.ACTION_MOVE:
          // Gesture feedback is applied only while the recorder reports it is recording.
          if (mVideoRecorder != null && mVideoRecorder.isRecording()) {
            float moveY = event.getY();
            // A negative delta means upward movement; beyond 100 px up the take is marked for
            // cancel, e.g. down at y=600 and moved to y=480 gives -120.
            if (moveY - mDownY < -100) {
              isCancelRecord = true;
              progressBar.setProgressDrawable(progressRedDrawable);
              showReleaseLabel(1);
            } else {
              isCancelRecord = false;
              progressBar.setProgressDrawable(progressDrawable);
              showReleaseLabel(0);
            }
          }
          break;
        case MotionEvent.ACTION_CANCEL:
          // Falls through to ACTION_UP, so a system-cancelled gesture also stops recording, with
          // the take marked as cancelled.
          isCancelRecord = true;
        case MotionEvent.ACTION_UP:
          hideReleaseLabel();
          stopRecording();
          break;
        default:
          break;
      }
      // Returning false leaves the event unconsumed, so the Button's own touch handling still
      // runs.
      return false;
    }
  };

  private void showReleaseLabel(int cancel) {
    // A value of 1 shows the release-to-cancel text on the red background; any other value shows
    // the slide-up hint on the normal background.
    releaseLabel.setText(cancel == 1 ? "松开取消" : "上移取消");
    releaseLabel.setBackground(cancel == 1 ? releaseLabelRedDrawable : releaseLabelDrawable);
    releaseLabel.setVisibility(View.VISIBLE);
  }

  private void hideReleaseLabel() {
    releaseLabel.setVisibility(View.GONE);
  }

  private void refreshTimeIndicator(float fractionComplete) {
    // 以視覺角度計算(一半為上半圓的周長大小)
    int half = progressBarMax / 2;
    // The fill covers at most half the bar, e.g. max 100 and fraction 0.3 give progress 15 and
    // secondary 85.
    int secondary = (int) (half * fractionComplete);
    progressBar.setProgress(secondary);
    progressBar.setSecondaryProgress(progressBarMax - secondary);
  }

  /**
   * Initialize the CaptureConfiguration and the output file for this activity.
   *
   * @param savedInstanceState Bundle potentially containing a previously generated output file path
   */
  @SuppressWarnings("ResourceType")
  private void initializeCaptureConfiguration(Bundle savedInstanceState) {
    this.mCaptureConfiguration = generateCaptureConfiguration();
    this.mVideoFile = generateOutputFile(savedInstanceState);
  }

  /**
   * Generate an appropriate CaptureConfiguration for this activity.
   *
   * @return CaptureConfiguration to use with this activity
   */
  protected CaptureConfiguration generateCaptureConfiguration() {
    CaptureConfiguration returnConfiguration =
        (CaptureConfiguration) this.getIntent().getParcelableExtra(
            "com.yx35.core.video.extracaptureconfiguration");
    if (returnConfiguration == null) {
      returnConfiguration = new CaptureConfiguration();
      CLog.d("VideoCapture_Activity", "No captureconfiguration passed - using default configuration");
    }
    return returnConfiguration;
  }

  /**
   * Generate an appropriate file to save video to for this activity.
   *
   * @param savedInstanceState Bundle potentially containing a path to a previously generated file to
   * use.
   * @return File to save video to for this activity.
   */
  protected VideoFile generateOutputFile(Bundle savedInstanceState) {
    VideoFile returnFile = null;
    // Saved state takes priority over the Intent, so a recreated activity keeps writing to the
    // same path.
    if (savedInstanceState != null) {
      // A file object was passed to us in our saved instance state. It is possible that it won't
      // be readable yet, but it will be nonetheless.
      returnFile =
          new VideoFile(savedInstanceState.getString("com.yx35.core.video.savedoutputfilename"));
    } else {
      returnFile =
          new VideoFile(this.getIntent().getStringExtra("com.yx35.core.video.extraoutputfilename"));
    }
    return returnFile;
  }

  /**
   * Finish the current activity as the video has been written successfully.
   */
  private void finishCompleted() {
    Intent result = new Intent();
    // Returns the path under the same extra key the caller used to pass it in.
    result.putExtra("com.yx35.core.video.extraoutputfilename", this.mVideoFile.getFullPath());
    this.setResult(RESULT_OK, result);
    this.finish();
  }

  /**
   * Finish the current activity as the operation has been cancelled.
   */
  private void finishCancelled() {
    // Delete file stub if possible
    File videoFile = this.mVideoFile.getFile();
    if (videoFile.exists()) {
      videoFile.delete();
    }

    // Reached from the quit button and back press; the file stub is deleted before RESULT_CANCELED
    // is set.
    this.setResult(RESULT_CANCELED);
    this.finish();
  }

  /**
   * Finish the current activity as an error has occurred.
   */
  private void finishError(String errorMessage) {
    // The message is shown as a toast and also returned under the error extra.
    Toast.makeText(this.getApplicationContext(), "Can't capture video: " + errorMessage,
        Toast.LENGTH_LONG).show();
    Intent result = new Intent();
    result.putExtra("com.yx35.core.video.extraerrormessage", errorMessage);
    // Custom result code signalling a recording error
    this.setResult(753245, result);
    this.finish();
  }

  /**
   * Release all resources used by this activity.
   */
  private void releaseAllResources() {
    // Release the video recorder if we have one
    if (this.mVideoRecorder != null) {
      // Set to null so the null checks in startRecording and stopRecording skip work until the
      // next install.
      this.mVideoRecorder.releaseAllResources();
      this.mVideoRecorder = null;
    }
  }

  // Implement VideoRecorderInterface
  /**
   * Called when Video Recorder is ready and begins recording.
   */
  @Override
  public void onRecordingStarted() {
    this.progressBar.setVisibility(View.VISIBLE);
    this.progressBar.setProgressDrawable(progressDrawable);

    // Start recording time and set the max value
    this.mRecordingMilliseconds = 0;
    // Starts the ticker right away, so its first run already counts 500 ms.
    this.mRecordingTimeHandler.post(this.mRecordingTimeUpdater);

    // Disable buttons that ought to be disabled while recording occurs
    this.switchCameraBtn.setVisibility(View.GONE);
  }

  /**
   * Called when Video Recorder has successfully finished
   */
  @Override
  public void onRecordingSuccess() {

  }

  /**
   * Called when a problem occurred during recording.
   */
  @Override
  public void onRecordingFailed(String message) {
    this.finishError(message);
  }

  /**
   * Called when Video Recorder has stopped recording.
   */
  @Override
  public void onRecordingStopped(String message) {
    this.progressBar.setVisibility(View.GONE);
    this.switchCameraBtn.setVisibility(View.VISIBLE);
    // A take shorter than the minimum keeps the screen open for another try; the "too short,
    // record again" toast appears only when the take wasn't cancelled.
    if (this.mRecordingMilliseconds < this.mCaptureConfiguration.getMinDurationMs()) {
      if (!isCancelRecord) {
        Toast.makeText(this, "时间太短，请重新录制", Toast.LENGTH_SHORT).show();
      }
    } else {
      // A long-enough but cancelled take has its file deleted and the screen stays open; otherwise
      // the path is returned with RESULT_OK.
      if(isCancelRecord){
        // Delete file stub if possible
        File videoFile = mVideoFile.getFile();
        if (videoFile.exists()) {
          videoFile.delete();
        }
      }else{
        this.finishCompleted();
      }
    }
  }

  /**
   * Updates the recording time indicator
   */
  private Runnable mRecordingTimeUpdater = new Runnable() {
    @Override
    public void run() {
      if (VideoRecorderActivity.this.mVideoRecorder != null
          && VideoRecorderActivity.this.mVideoRecorder.isRecording()) {

        // Counts ticks rather than reading a clock, so the value is always a multiple of 500.
        VideoRecorderActivity.this.mRecordingMilliseconds += 500;
        final float maxRecordTime =
            VideoRecorderActivity.this.mCaptureConfiguration.getMaxCaptureDuration();
        // At or past the maximum the ticker stops rescheduling and the bar keeps its last value,
        // e.g. a 10000 ms maximum shows its last update at 9500 ms, fraction 0.95.
        if (VideoRecorderActivity.this.mRecordingMilliseconds < maxRecordTime) {
          // Update indicator
          float progress = VideoRecorderActivity.this.mRecordingMilliseconds / maxRecordTime;
          VideoRecorderActivity.this.refreshTimeIndicator(progress);

          // Reschedules only while recording; once isRecording turns false, the chain ends until
          // onRecordingStarted posts it again.
          VideoRecorderActivity.this.mRecordingTimeHandler.postDelayed(this, 500);
        }
      }
    }
  };
}
