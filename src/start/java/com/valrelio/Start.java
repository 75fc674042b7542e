/*
 * Launches the app under Robolectric, renders the message input bar with one plugin and a text
 * message cell with its error button, then does what JavaScript would do. It switches the bar to
 * the plugin panel, reads the height from the last topChange event the bar sent, passes that
 * height back, and touches the cell's first child. The steps must run in this order, because the
 * height exists only after the panel opens and its events are delivered. Finally it draws the
 * whole decor view into a PNG and prints how many calls reached JavaScript.
 */
package com.valrelio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JvmCatalystInstance;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric (see README), renders the message input bar and a text
 * message cell, prints what reached JavaScript and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        MainActivity activity = AppRunner.launch().get();

        JavaOnlyMap plugin = JavaOnlyMap.of("id", "photo", "name", "照片", "icon", "");
        View input = AppRunner.render(activity, "RCTMessageInputView", JavaOnlyMap.of(
                "toolbarState", "none", "alignSelf", "stretch",
                "emotions", new JavaOnlyArray(),
                "plugins", JavaOnlyArray.of(plugin)));
        JavaOnlyMap message = JavaOnlyMap.of(
                "messageId", 1, "conversationType", 1, "targetId", "friend", "messageDirection", 1,
                "content", JavaOnlyMap.of("type", "text", "content", "你好 [smile]"));
        View cell = AppRunner.render(activity, "RCTTextMessageCell",
                JavaOnlyMap.of("message", message, "renderErrorButton", true));

        // JavaScript opens the plugin panel and gives the bar the height that topChange reports;
        // the user then touches the failed message's resend button.
        AppRunner.update(activity, input, "RCTMessageInputView", JavaOnlyMap.of("toolbarState", "plugins"));
        AppRunner.idle(300);
        // Stays 0 if the bar sent no topChange event, and each later event overwrites the earlier
        // one, so the last reported height wins.
        double height = 0;
        for (JvmCatalystInstance.JsCall call : JvmCatalystInstance.callsTo("receiveEvent")) {
            // In each recorded receiveEvent call, args[1] holds the event name and args[2] its
            // payload map.
            if ("topChange".equals(call.args[1])) {
                height = ((ReadableMap) call.args[2]).getDouble("height");
            }
        }
        AppRunner.update(activity, input, "RCTMessageInputView", JavaOnlyMap.of("height", height));
        // The cell's first child is the view touched here, and the comment above names it the
        // resend button.
        AppRunner.touch(((ViewGroup) cell).getChildAt(0), 0);

        View window = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, at 4 bytes per pixel in ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so target/ must already exist
        // or FileOutputStream throws FileNotFoundException.
        File shot = new File("target/start-screenshot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("JavaScript received " + JvmCatalystInstance.JS_CALLS.size() + " calls");
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }
}
