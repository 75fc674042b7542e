package com.yx35.core.video.recorder;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Debug log of the video recorder; it logs only in a debuggable build.
 */
public class CLog {
    private static boolean enabled = false;

    public static void toggleLogging(Context context) {
        enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
