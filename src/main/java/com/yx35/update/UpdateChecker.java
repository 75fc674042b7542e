/*
 * With a non-null context, starts a CheckUpdateTask, passing 1 and the caller's notifyNoUpdate
 * flag; with a null context it only logs an error.
 */
package com.yx35.update;

import android.content.Context;
import android.util.Log;

public class UpdateChecker {
    public static void checkForDialog(Context context, boolean notifyNoUpdate) {
        if (context != null) {
            new CheckUpdateTask(context, 1, notifyNoUpdate).execute();
        } else {
            Log.e("UpdateChecker", "The arg context is null");
        }
    }
}
