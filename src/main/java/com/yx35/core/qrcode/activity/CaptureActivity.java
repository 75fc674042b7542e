/*
 * Reads QR codes from the live camera preview with ZXing. The camera opens in onResume and is
 * released in onPause. The preview surface may arrive before or after the camera, so both paths
 * attach it. Each preview frame is decoded as luminance data. A decoded frame or any camera
 * failure goes through analyzeCallback, which sets the result and finishes. The result code is
 * RESULT_OK either way, and result_type tells success from failure.
 */
package com.yx35.core.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yx35.core.R;

import java.io.IOException;

/**
 * Scans a QR code from the camera's preview frames. A decoded code finishes with result_type 1 and
 * result_string; frames without one keep the scan going; a camera that can't open finishes with
 * result_type 2.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Non-null only between a successful open in onResume and releaseCamera.
     */
    private Camera camera;
    /**
     * Kept so onResume can attach a surface that was created before the camera opened.
     */
    private SurfaceHolder surfaceHolder;
    private final QRCodeReader reader = new QRCodeReader();

    /**
     * Both outcomes set RESULT_OK, so callers must check result_type: 1 means decoded, 2 means
     * failed.
     */
    private final CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result_type", 1);
            resultIntent.putExtra("result_string", result);
            setResult(RESULT_OK, resultIntent);
            finish();
        }

        @Override
        public void onAnalyzeFailed() {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result_type", 2);
            resultIntent.putExtra("result_string", "");
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() with no id opens the first back-facing camera and returns null when
            // there is none, hence the check below.
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no camera");
            }
            // From here on, each preview frame is delivered to onPreviewFrame.
            camera.setPreviewCallback(this);
            // If the surface isn't ready yet, surfaceCreated attaches it later.
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
            camera.startPreview();
        } catch (RuntimeException | IOException e) {
            // The camera is released before the failure is reported, so a half-opened camera isn't
            // kept after finish.
            releaseCamera();
            analyzeCallback.onAnalyzeFailed();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause so the next onResume, or another app, can
        // open it.
        releaseCamera();
        super.onPause();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame reaches onPreviewFrame while the camera
            // stops and is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The luminance source covers the whole preview frame. It reads the first width*height
        // bytes of the data, for example 640*480 = 307200 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            analyzeCallback.onAnalyzeSuccess(null, result.getText());
        } catch (ReaderException e) {
            // No code in this frame: the next frame is tried.
        } finally {
            // reset clears the reader's state between frames, whether or not this frame decoded.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Remembered so onResume can attach the surface if the camera opens later.
        surfaceHolder = holder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                analyzeCallback.onAnalyzeFailed();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropped so a later onResume doesn't attach a surface that is gone.
        surfaceHolder = null;
    }
}
