/*
 * Tracks how many cameras exist and which one is current, both read from CameraHelper once at
 * construction, and cycles through them by index.
 */
package com.yx35.core.video.recorder.camera;

public class CameraSession {
    private int camerasCount = 0;
    private int defaultCameraID = 0;
            
    public CameraSession() {
        /* initialize properties */
        this.camerasCount = CameraHelper.getAvailableCamerasCount();
        this.defaultCameraID = CameraHelper.getDefaultCameraID();
        
    }
    
    public boolean switchCameraID() {
        // Wraps modulo the count, so with three cameras the ID goes 0, 1, 2, then 0, and true
        // comes back only on that wrap.
        this.defaultCameraID = (defaultCameraID + 1) % camerasCount;
        return this.defaultCameraID == 0;
    }
    
    public boolean hasMultipleCameras() {
        return this.camerasCount > 1;
    }
    
    public int getDefaultCameraID() {
        return this.defaultCameraID;
    }
}
