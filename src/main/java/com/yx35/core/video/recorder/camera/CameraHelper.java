/*
 * Static queries on the android.hardware.Camera API: how many cameras exist, whether an id faces
 * back, and which id to use by default.
 */
package com.yx35.core.video.recorder.camera;

import android.hardware.Camera;

/**
 * Facts about the device's cameras.
 */
public class CameraHelper {
    public static int getAvailableCamerasCount() {
        return Camera.getNumberOfCameras();
    }

    /** The first back-facing camera, else camera 0. */
    public static int getDefaultCameraID() {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            if (isCameraFacingBack(i)) {
                return i;
            }
        }
        // The result is also 0 when no camera faces back, for example on a front-only device.
        return 0;
    }

    public static boolean isCameraFacingBack(int cameraID) {
        // An id past the last camera counts as not back-facing and never reaches getCameraInfo.
        if (cameraID >= Camera.getNumberOfCameras()) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }
}
