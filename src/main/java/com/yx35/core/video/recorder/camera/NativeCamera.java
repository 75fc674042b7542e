/*
 * Holds one camera id and the Camera opened for it. openNativeCamera opens the camera and stores
 * it. getNativeCamera returns it, or null before opening and after release. releaseNativeCamera
 * releases it once and clears the field.
 */
package com.yx35.core.video.recorder.camera;

import android.hardware.Camera;

/**
 * One android.hardware.Camera, opened on demand.
 */
public class NativeCamera {
    private final int cameraID;
    private Camera camera;

    public NativeCamera(int cameraID) {
        this.cameraID = cameraID;
    }

    public int getCameraID() {
        return cameraID;
    }

    public Camera openNativeCamera() throws RuntimeException {
        camera = Camera.open(cameraID);
        return camera;
    }

    public Camera getNativeCamera() {
        return camera;
    }

    public void releaseNativeCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
