package com.yx35.core.video.recorder.camera;

import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The recorder's view of a camera: open, preview on a surface turned to the display rotation,
 * unlock for MediaRecorder, and the flash.
 */
public class CameraWrapper {
    private final NativeCamera nativeCamera;
    private final int displayRotation;

    public CameraWrapper(NativeCamera nativeCamera, int displayRotation) {
        this.nativeCamera = nativeCamera;
        this.displayRotation = displayRotation;
    }

    public Camera getCamera() {
        return nativeCamera.getNativeCamera();
    }

    public void openCamera() throws RuntimeException {
        nativeCamera.openNativeCamera();
    }

    public void startPreview(SurfaceHolder holder) throws IOException {
        Camera camera = getCamera();
        camera.setDisplayOrientation(getOrientation());
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    public void stopPreview() {
        Camera camera = getCamera();
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void unlockCameraForRecording() {
        getCamera().unlock();
    }

    public void releaseCamera() {
        nativeCamera.releaseNativeCamera();
    }

    /**
     * The preview's turn in degrees that makes it upright for the display rotation; a front
     * camera's preview is mirrored, so its turn is the recording's taken the other way round.
     */
    public int getOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(nativeCamera.getCameraID(), info);
        int turn = getRecordingOrientation();
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - turn) % 360 : turn;
    }

    /** The turn in degrees that a recording needs to play upright for the display rotation. */
    public int getRecordingOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(nativeCamera.getCameraID(), info);
        int degrees = 0;
        switch (displayRotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** Turns the torch on or off; returns whether it is on. */
    public boolean toggleFlash() {
        Camera camera = getCamera();
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        boolean on = !Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
        if (on && (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH))) {
            return false;
        }
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        return on;
    }
}
