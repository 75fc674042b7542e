package com.yx35.core.video.recorder;

import java.io.File;

/**
 * The file a recording is written to.
 */
public class VideoFile {
    private final String fullPath;

    public VideoFile(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getFullPath() {
        return fullPath;
    }

    public File getFile() {
        return new File(fullPath);
    }
}
