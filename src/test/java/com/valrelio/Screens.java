/*
 * Moves between activities under Robolectric. startNext takes the last intent the given activity
 * started, asserts that it targets the expected class, and builds, sets up and returns that
 * activity. returnResult asserts that the finished activity is finishing, then hands its result
 * code and intent to the caller's onActivityResult.
 */
package com.valrelio;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the screen an activity started, and hands a finished screen's result back. */
public class Screens {
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity also removes the intent, so each started screen can be opened
        // only once.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppRunner.idle(100);
        return activity;
    }

    public static void returnResult(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(new Intent(to, finished.getClass()),
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
