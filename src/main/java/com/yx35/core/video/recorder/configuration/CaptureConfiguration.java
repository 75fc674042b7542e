/*
 * Carries recording settings from a caller to the recorder screen. The six-argument constructor
 * takes seconds and megabytes and stores milliseconds and bytes. The getters return the stored
 * units. Parcelable copies the six ints in a fixed order so the settings survive being put into an
 * Intent.
 */
package com.yx35.core.video.recorder.configuration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The recording's size, bitrate, duration limits (given in seconds, kept in milliseconds) and
 * maximum file size (-1: none). It travels to VideoRecorderActivity in the intent.
 */
public class CaptureConfiguration implements Parcelable {
    /**
     * -1 means no size limit, and the constructor passes it through unconverted.
     */
    private static final int NO_LIMIT = -1;

    private int videoWidth = 640;
    private int videoHeight = 480;
    private int bitrate = 750000;
    /**
     * Defaults for the no-argument constructor: 640x480 at 750000 bit/s, from 1 to 10 seconds.
     */
    private int minDurationMs = 1000;
    private int maxDurationMs = 10000;
    private int maxFilesizeBytes = NO_LIMIT;

    public CaptureConfiguration() {
    }

    public CaptureConfiguration(int videoWidth, int videoHeight, int bitrate, int minDurationSecs,
                                int maxDurationSecs, int maxFilesizeMb) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.bitrate = bitrate;
        this.minDurationMs = minDurationSecs * 1000;
        this.maxDurationMs = maxDurationSecs * 1000;
        // Megabytes become bytes: for example 5 becomes 5*1024*1024 = 5242880, while -1 stays -1.
        this.maxFilesizeBytes = maxFilesizeMb == NO_LIMIT ? NO_LIMIT : maxFilesizeMb * 1024 * 1024;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoBitrate() {
        return bitrate;
    }

    public int getMinDurationMs() {
        return minDurationMs;
    }

    public int getMaxCaptureDuration() {
        return maxDurationMs;
    }

    public int getMaxCaptureFileSize() {
        return maxFilesizeBytes;
    }

    public static final Creator<CaptureConfiguration> CREATOR = new Creator<CaptureConfiguration>() {
        @Override
        public CaptureConfiguration createFromParcel(Parcel in) {
            // Every default set by this constructor is overwritten by the reads below.
            CaptureConfiguration configuration = new CaptureConfiguration();
            // Fields are read in the same order writeToParcel writes them. Changing one order
            // without the other mixes up the fields.
            configuration.videoWidth = in.readInt();
            configuration.videoHeight = in.readInt();
            configuration.bitrate = in.readInt();
            configuration.minDurationMs = in.readInt();
            configuration.maxDurationMs = in.readInt();
            configuration.maxFilesizeBytes = in.readInt();
            return configuration;
        }

        @Override
        public CaptureConfiguration[] newArray(int size) {
            return new CaptureConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeInt(bitrate);
        dest.writeInt(minDurationMs);
        dest.writeInt(maxDurationMs);
        dest.writeInt(maxFilesizeBytes);
    }
}
