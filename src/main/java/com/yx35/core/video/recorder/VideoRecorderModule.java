/*
 * Records a short video through a separate recorder activity, then uploads it and returns the
 * result to JavaScript through a promise. A call to launch stores the options and promise in
 * fields, checks the camera, audio, wake-lock and storage permissions, and starts the recorder for
 * a result. When the recording comes back, a JPEG thumbnail is written to the external cache. A
 * multipart POST is sent with a progress dialog on screen, and the promise resolves with local
 * paths, the server URL and optional Base64 thumbnail data. The promise is settled once per
 * launch, whether the call succeeds, is cancelled or fails.
 */
package com.yx35.core.video.recorder;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.PermissionListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yx35.core.R;
import com.yx35.core.common.IOHelper;
import com.yx35.core.common.PermissionUtils;
import com.yx35.core.common.okhttp3.helper.ProgressHelper;
import com.yx35.core.common.okhttp3.listener.impl.UIProgressListener;
import com.yx35.core.video.recorder.configuration.CaptureConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Registers itself for activity results and is passed as the listener for permission results, so
 * both callbacks return here and read the shared option and promise fields.
 */
public class VideoRecorderModule extends ReactContextBaseJavaModule implements ActivityEventListener, PermissionListener {
    private static final String VIDEO_PREFIX = "video_";
    private static final String VIDEO_EXTENSION = ".mp4";
    private static final String THUMB_PREFIX = "thumb_";
    private static final String THUMB_EXTENSION = ".jpg";
    private static final String DATE_FORMAT = "yyyyMMdd_HHmmss";
    /**
     * These four permissions are checked, explained and requested as one group, so the recorder
     * starts only after the group as a whole passes the check.
     */
    private static final String[] PERMISSION_LAUNCHVIDEORECORDER = {
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WAKE_LOCK,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private final ReactApplicationContext mReactContext;
    /**
     * Set on each launch and read later by the asynchronous callbacks, so a second launch before
     * the first finishes replaces both the options and the promise.
     */
    private ReadableMap mOptions;
    private Promise mPromise;



    public VideoRecorderModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // Without this registration, onActivityResult would never see the recorder's result and
        // the promise would stay pending.
        reactContext.addActivityEventListener(this);
    }

    @ReactMethod
    public void launch(ReadableMap options, Promise promise) {
        mOptions = options;
        mPromise = promise;
        launchVideoRecorderWithCheck();
    }

    private void launchVideoRecorderWithCheck() {
        // This is a ReactActivity because its requestPermissions overload takes a
        // PermissionListener and routes the result to onRequestPermissionsResult.
        ReactActivity activity = (ReactActivity) getCurrentActivity();
        if (activity == null) {
            mPromise.reject("error", "can't find current Activity");
            return;
        }
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_LAUNCHVIDEORECORDER)) {
            launchVideoRecorder();
        } else {
            // If the system says a rationale should be shown, the explanation dialog goes first
            // and its allow button makes the same request.
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSION_LAUNCHVIDEORECORDER)) {
                showRationaleDialog();
            } else {
                // The request code 10092 is what onRequestPermissionsResult matches on to
                // recognise this request.
                activity.requestPermissions(PERMISSION_LAUNCHVIDEORECORDER, 10092, this);
            }
        }
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 10092) {
            Activity activity = getCurrentActivity();
            // For apps that target an SDK below 23, the current permission state is checked
            // directly instead of trusting grantResults.
            if (PermissionUtils.getTargetSdkVersion(activity) < 23 && !PermissionUtils.hasSelfPermissions(activity, PERMISSION_LAUNCHVIDEORECORDER)) {
                onPermissionDenied();
            } else if (PermissionUtils.verifyPermissions(grantResults)) {
                launchVideoRecorder();
            } else {
                // A denial with no rationale available is treated as "never ask again". Both
                // branches still end in the same settings dialog.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSION_LAUNCHVIDEORECORDER)) {
                    onPermissionNeverAskAgain();
                } else {
                    onPermissionDenied();
                }
            }
            // Returning true marks the request as handled here, and any other request code returns
            // false.
            return true;
        }
        return false;
    }

    private void launchVideoRecorder() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            mPromise.reject("error", "can't find current Activity");
            return;
        }

        try {
            // The four size and duration keys are read without hasKey checks, so the caller has to
            // supply all of them.
            int videoWidth = mOptions.getInt("videoWidth");
            int videoHeight = mOptions.getInt("videoHeight");
            int minRecordSeconds = mOptions.getInt("videoMinimumDuration");
            int maxRecordSeconds = mOptions.getInt("videoMaximumDuration");

            // 75*10000 gives a default bitrate of 750000.
            int defaultBitrate = 75*10000;//默认码率
            CaptureConfiguration config = new CaptureConfiguration(
                    videoWidth, videoHeight, defaultBitrate,
                    minRecordSeconds, maxRecordSeconds, -1
            );

            // Only a path is built here and no file is created. The recorder gets it as an extra
            // and sends it back, where onActivityResult reads it.
            String videoFile = createTempFile(VIDEO_PREFIX, VIDEO_EXTENSION);

            Intent intent = new Intent(currentActivity, VideoRecorderActivity.class);
            intent.putExtra("com.yx35.core.video.extracaptureconfiguration", config);
            intent.putExtra("com.yx35.core.video.extraoutputfilename", videoFile);

            // Request code 10091 is matched in onActivityResult to route this result to
            // resolveData.
            currentActivity.startActivityForResult(intent, 10091);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            mPromise.reject("error", "Cannot launch video recorder");
        }
    }

    void showRationaleDialog() {
        ReactActivity activity = (ReactActivity) getCurrentActivity();
        // Allow repeats the permission request and deny opens the settings dialog. Because the
        // dialog cannot be cancelled, the user has to pick one of the two.
        new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(PERMISSION_LAUNCHVIDEORECORDER, 10092, VideoRecorderModule.this);
                    }
                })
                .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPermissionDenied();
                    }
                })
                .setCancelable(false)
                .setMessage("要允许示例应用访问设备上的文件、拍摄照片和录制视频吗？")
                .show();
    }

    /**
     * The denied and never-ask-again paths both lead to the same settings prompt, so they differ
     * only in name.
     */
    void onPermissionDenied() {
        showPermissionAskDialog();
    }

    void onPermissionNeverAskAgain() {
        showPermissionAskDialog();
    }

    void showPermissionAskDialog() {
        Activity currentActivity = getCurrentActivity();
        // The dialog has only a positive button, which opens the app's system settings page.
        new android.app.AlertDialog.Builder(currentActivity)
                .setTitle("权限申请")
                .setMessage("在设置-应用-示例应用-权限中开启相机、录音及读写手机存储，以正常使用拍照、小视频、扫一扫等功能")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startSettingsPermission();
                    }
                })
                .show();
    }

    private void startSettingsPermission() {
        Activity currentActivity = getCurrentActivity();
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI points the settings action at this application's own details page.
        intent.setData(Uri.parse("package:" + mReactContext.getPackageName()));
        // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        currentActivity.startActivity(intent);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name.
        return "RCTShortVideoCapturer";
    }

    // helper function
    private String createTempFile(String prefix, String postfix) {
        String timeStamp = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date());
        String imageFileName = prefix + timeStamp + postfix;
        File storageDir = mReactContext.getExternalCacheDir();
        // mkdirs makes sure the cache directory exists before the path is used for writing.
        storageDir.mkdirs();
        File image = new File(storageDir, imageFileName);
        return image.getAbsolutePath();
    }

    public Bitmap getVideoThumbnail(String videoFilePath) {
        // FULL_SCREEN_KIND asks for a large frame. A null bitmap signals failure, and callers
        // check for it.
        Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        if (videoThumbnail == null) {
            CLog.d("VideoCapture_Activity", "Failed to generate video preview");
        }
        return videoThumbnail;
    }

    /**
     * Returns null both when no frame can be pulled and when writing the JPEG fails, so a null
     * result from either cause leads resolveData to reject.
     */
    private File createThumbnailFile(String videoFilePath) {
        Bitmap videoThumbnail = getVideoThumbnail(videoFilePath);
        if (videoThumbnail == null) {
            return null;
        }
        File fileThumb = new File(createTempFile(THUMB_PREFIX, THUMB_EXTENSION));
        try {
            FileOutputStream fos = new FileOutputStream(fileThumb);
            // Quality 100 keeps the JPEG at maximum quality. The same file is later sent back as
            // shotPath and, unless turned off, as Base64 data.
            videoThumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return fileThumb;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Thumbnail creation comes before the upload, so a video with no extractable frame is rejected
     * without any network call.
     */
    private void resolveData(String videoFilePath) {
        File thumbnailFile = createThumbnailFile(videoFilePath);
        if (thumbnailFile == null) {
            mPromise.reject("ERROR","生成视频预览图片失败");
            return ;
        }


        Activity currentActivity = getCurrentActivity();
        // The size is given in dp and converted with the screen density. At density 2.0, 240x80 dp
        // becomes 480x160 pixels.
        final Dialog creatingProgress = new Dialog(currentActivity, R.style.Dialog_loading_noDim);
        Window dialogWindow = creatingProgress.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置宽度
        lp.width = (int) (240 * mReactContext.getResources().getDisplayMetrics().density);
        // 设置高度
        lp.height = (int) (80 * mReactContext.getResources().getDisplayMetrics().density);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        // 点击对话框外部时不取消
        creatingProgress.setCanceledOnTouchOutside(false);
        // 对话框的布局
        creatingProgress.setContentView(R.layout.activity_video_recorder_progress);

        final TextView progressText = creatingProgress.findViewById(R.id.recorder_progress_progresstext);
        final ProgressBar progressBar = creatingProgress.findViewById(R.id.recorder_progress_progressbar);
        // The dialog stays open until the upload callback dismisses it. Since touches outside are
        // ignored, the only way it closes is through the callback.
        creatingProgress.show();

        UIProgressListener uiProgressRequestListener = new UIProgressListener() {
            @Override
            public void onUIProgress(long bytesRead, long contentLength, boolean done) {
                // Multiplying before dividing keeps the integer percentage exact. For example, 512
                // of 2048 bytes gives 100*512/2048 = 25.
                int percent = (int)(100*bytesRead/contentLength);
                progressText.setText(percent+"%");
                progressBar.setProgress(percent);
            }
        };

        // All three timeouts are 1000 minutes, so large uploads on slow links are not cut off by
        // the client.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(1000, TimeUnit.MINUTES)
            .readTimeout(1000, TimeUnit.MINUTES)
            .writeTimeout(1000, TimeUnit.MINUTES)
            .build();

        // uploadUrl and authorization are read only at upload time, from the options stored at
        // launch.
        String url = mOptions.getString("uploadUrl");
        String authorization = mOptions.getString("authorization");

        File videoFile = new File(videoFilePath);
        MediaType mediaType = MediaType.parse("video/mp4");
        String fileName = videoFile.getName();

        // The form sends two fixed text fields and the video under the part name "file", keeping
        // the recorded file's own name.
        RequestBody requestBody = (new MultipartBody.Builder())
            .setType(MultipartBody.FORM)
            .addFormDataPart("inputtype","shortvideo")
            .addFormDataPart("from","android")
            .addPart(Headers.of("Content-Disposition", "form-data; name=\"file\";" + "filename=\"" + fileName + "\"" ),
                RequestBody.create(mediaType, videoFile))
            .build();

        Request request = new Request.Builder()
            .url(url)
            .addHeader("Authorization", authorization)
            .post(ProgressHelper.addProgressRequestListener(requestBody,uiProgressRequestListener))
            .build();

        // enqueue runs the request asynchronously, and the promise is settled in one of the two
        // callbacks below.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                creatingProgress.dismiss();
                mPromise.reject("ERROR", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is dismissed before anything else, so it closes on success, on HTTP
                // errors and on parse errors alike.
                creatingProgress.dismiss();
                try {
                    if (response.isSuccessful()) {
                        // Expected shape is {"FileItems":[{"File":{"Url":...}}]}; the first item's
                        // Url becomes videoUrl. Any other shape rejects.
                        JsonObject result = new JsonParser().parse(response.body().charStream()).getAsJsonObject();
                        if (result != null) {
                            JsonObject fileItem = result.getAsJsonArray("FileItems").get(0).getAsJsonObject();
                            JsonObject file = fileItem.getAsJsonObject("File");
                            String videoUrl = file.get("Url").getAsString();

                            WritableMap event = Arguments.createMap();

                            event.putString("videoPath", Uri.fromFile(videoFile).toString());
                            event.putString("videoUrl", videoUrl);

                            event.putString("shotPath", Uri.fromFile(thumbnailFile).toString());

                            // noShotData is optional. When it is missing or false, the thumbnail
                            // bytes are embedded.
                            if (mOptions.hasKey("noShotData") && mOptions.getBoolean("noShotData")) {
                                event.putString("shotData","");
                            } else {
                                FileInputStream thumbnailStream = new FileInputStream(thumbnailFile);
                                // NO_WRAP produces a single line of Base64 with no line breaks.
                                String base64 = Base64.encodeToString(IOHelper.toByteArray(thumbnailStream), Base64.NO_WRAP);
                                thumbnailStream.close();
                                event.putString("shotData", base64);
                            }
                            event.putString("action","capture");
                            event.putString("status","success");
                            mPromise.resolve(event);
                        }
                    } else {
                        mPromise.reject("ERROR", "上传视频失败: " + response.code());
                    }
                } catch (IOException | RuntimeException e) {
                    mPromise.reject("ERROR", e);
                } finally {
                    // Closing in finally releases the response body on every path.
                    response.close();
                }
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 10091) {

            if (resultCode == Activity.RESULT_OK) {
                // The output path comes back from the same extra key that launchVideoRecorder set.
                String outputFileName = data.getStringExtra("com.yx35.core.video.extraoutputfilename");
                resolveData(outputFileName);

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel resolves instead of rejecting and uses the same keys as success with
                // empty values, so JavaScript can read either result the same way.
                WritableMap event = Arguments.createMap();

                event.putString("videoPath", "");
                event.putString("videoUrl", "");
                event.putString("shotPath", "");
                event.putString("shotData", "");
                event.putString("action", "cancel");
                event.putString("status", "");

                mPromise.resolve(event);
            } else if (resultCode == 753245) {
                // This one custom result code rejects with the capture-failed string resource. Any
                // other result code is ignored.
                mPromise.reject("ERROR", activity.getString(R.string.status_capturefailed));
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }
}
