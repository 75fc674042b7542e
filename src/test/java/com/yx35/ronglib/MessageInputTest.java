/*
 * Robolectric tests that drive the message input view the way React Native would, then check what
 * it reports back. Before each test, render launches the app and renders RCTMessageInputView with
 * its toolbar closed, one emotion package of two items and nine plugins. The helpers then act as
 * JavaScript (setState sends props), as a finger (touchCell, swipeLeft, press) or as the
 * microphone (recordVoice). AppRunner.idle lets the main looper run between steps. Assertions read
 * the view's layout and the events it sent, which events and lastEvent pick out of the
 * receiveEvent calls that JvmCatalystInstance.callsTo returns.
 */
package com.yx35.ronglib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JvmCatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.valrelio.AppRunner;
import com.valrelio.MainActivity;
import com.yx35.core.widget.PageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageInputTest {
    /**
     * Both are set afresh by render before each test; input is the rendered view whose props the
     * helpers update.
     */
    private MainActivity main;
    private View input;

    /**
     * Keeps the calls whose second argument equals name and returns their third arguments, the
     * event payloads, in the order callsTo gives them; the list is empty when none match.
     */
    static List<ReadableMap> events(String name) {
        List<ReadableMap> result = new ArrayList<>();
        for (JvmCatalystInstance.JsCall call : JvmCatalystInstance.callsTo("receiveEvent")) {
            if (call.args[1].equals(name)) {
                result.add((ReadableMap) call.args[2]);
            }
        }
        return result;
    }

    static ReadableMap lastEvent(String name) {
        List<ReadableMap> all = events(name);
        // Null when no such event was sent, so a caller that reads a field from it fails with a
        // NullPointerException rather than an assertion.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Before
    public void render() {
        main = AppRunner.launch().get();
        // Two package items, each with name, link, thumb and mime; the package test expects the
        // second item's fields to come back unchanged in topSendMessage.
        JavaOnlyArray items = JavaOnlyArray.of(
                JavaOnlyMap.of("name", "赞", "link", "http://127.0.0.1/e/1.gif", "thumb", "http://127.0.0.1/e/1.png", "mime", "image/gif"),
                JavaOnlyMap.of("name", "好", "link", "http://127.0.0.1/e/2.gif", "thumb", "http://127.0.0.1/e/2.png", "mime", "image/gif"));
        JavaOnlyArray plugins = new JavaOnlyArray();
        // Nine plugins, p1 to p9; the plugin test expects two pages with p9 as the first cell of
        // the second, which means a page holds eight.
        for (int i = 1; i <= 9; i++) {
            plugins.pushMap(JavaOnlyMap.of("id", "p" + i, "name", "插件" + i, "icon", "http://127.0.0.1/p" + i + ".png"));
        }
        // With toolbarState none, every panel starts closed; alignSelf stretch asks the layout for
        // the full cross-axis width, which the panel-width check compares with the root's width.
        input = AppRunner.render(main, "RCTMessageInputView", JavaOnlyMap.of("toolbarState", "none", "alignSelf", "stretch",
                "emotions", JavaOnlyArray.of(JavaOnlyMap.of("icon", "http://127.0.0.1/e/icon.png", "items", items)),
                "plugins", plugins));
    }

    /** Opens a toolbar state as JavaScript does: sets it, then gives the bar the height that topChange reports. */
    private void setState(String state) {
        AppRunner.update(main, input, "RCTMessageInputView", JavaOnlyMap.of("toolbarState", state));
        // The 300 ms idle lets the view apply the state and send its topChange before that event
        // is read; if no topChange was sent, lastEvent gives null and the next line throws.
        AppRunner.idle(300);
        AppRunner.update(main, input, "RCTMessageInputView", JavaOnlyMap.of("height", lastEvent("topChange").getDouble("height")));
    }

    /**
     * Collects every GridView under view, depth first, into found and returns found; it does not
     * look inside a GridView, so a grid nested in a grid is not listed.
     */
    private static List<GridView> grids(View view, List<GridView> found) {
        if (view instanceof GridView) {
            found.add((GridView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                grids(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Touches the cell at position in the grid of the pager's page that is on screen. */
    private void touchCell(int pagerId, int position) {
        View pager = input.findViewById(pagerId);
        int[] pagerAt = new int[2];
        int[] gridAt = new int[2];
        pager.getLocationInWindow(pagerAt);
        // A ViewPager also keeps the pages beside the current one laid out, so several grids turn
        // up. Only the one whose left edge in the window matches the pager's is on screen. For
        // example, with the pager at x 0, the next page's grid sits at x equal to the pager's
        // width.
        for (GridView grid : grids(pager, new ArrayList<GridView>())) {
            grid.getLocationInWindow(gridAt);
            if (gridAt[0] == pagerAt[0]) {
                // position is a child index of that grid, which equals the cell's adapter position
                // only while the grid is not scrolled; a missing child gives null here.
                AppRunner.touch(grid.getChildAt(position), 0);
                return;
            }
        }
        // Reached when no grid lines up with the pager, such as while a page scroll has not
        // finished.
        throw new AssertionError("no grid on screen");
    }

    /** Drags a finger from the right of the view to its left, as a swipe to the next page. */
    private void swipeLeft(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Touches go to the root view in window coordinates, so they pass through normal dispatch
        // and the pager can intercept them as a drag.
        float y = at[1] + view.getHeight() / 2f;
        float x = at[0] + view.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten steps of 8% of the width each take the finger from 90% to 10% of the width, with
        // moves on steps 1 to 9 and the lift on step 10.
        for (int i = 1; i <= 10; i++) {
            // Idling between steps gives the events rising times, so the pager sees a speed as
            // well as a distance.
            AppRunner.idle(10);
            x -= view.getWidth() * 0.08f;
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y, 0));
        }
        settle();
    }

    /** Lets a page scroll finish: the pager moves as the window is drawn. */
    private void settle() {
        // 600 ms of idle time lets the scroll's animation time pass before the draw moves the
        // pager to its end.
        AppRunner.idle(600);
        input.getRootView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void toolbarStateSwitchesPanelsAndReportsTheHeight() {
        // The test takes the first child as the toolbar row, expected to be 50 dp tall.
        View toolbar = ((ViewGroup) input).getChildAt(0);
        setState("emotions");
        // An open panel makes the bar 300 dp: the 50 dp row plus the 250 dp panel asserted below.
        assertEquals(300.0, lastEvent("topChange").getDouble("height"), 0.01);
        assertEquals("emotions", lastEvent("topChange").getString("toolbarState"));
        assertEquals(View.VISIBLE, input.findViewById(R.id.emotion_viewpager).getVisibility());
        setState("plugins");
        assertEquals(300.0, lastEvent("topChange").getDouble("height"), 0.01);
        View plugins = (View) input.findViewById(R.id.plugin_viewpager).getParent();
        // Pixel sizes are compared with the dp values converted and rounded through PixelUtil, so
        // the check holds at any screen density.
        assertEquals(Math.round(PixelUtil.toPixelFromDIP(50)), toolbar.getHeight());
        assertEquals(Math.round(PixelUtil.toPixelFromDIP(250)), plugins.getHeight());
        assertEquals(AppRunner.rootView(main).getWidth(), plugins.getWidth());
        setState("none");
        // With no panel open, only the 50 dp row remains.
        assertEquals(50.0, lastEvent("topChange").getDouble("height"), 0.01);
        assertEquals("none", lastEvent("topChange").getString("toolbarState"));
    }

    @Test
    public void typedTextIsSubmittedAndEmojiAreInsertedAndDeleted() {
        EditText text = (EditText) input.findViewById(R.id.inputEditText);
        setState("emotions");
        // The first page is the built-in emoji grid: cells 0 and 1 insert the tokens [smile] and
        // [grin], and cell 20 deletes.
        touchCell(R.id.emotion_viewpager, 0);
        touchCell(R.id.emotion_viewpager, 1);
        assertEquals("[smile][grin]", text.getText().toString());
        touchCell(R.id.emotion_viewpager, 20);
        // Delete removes the whole last token, not just its last character.
        assertEquals("[smile]", text.getText().toString());

        // Puts hi before the emoji so the send checks the full text, then expects the box to be
        // cleared.
        text.setText("hi" + text.getText());
        AppRunner.touch(input.findViewById(R.id.toolview_send), 0);
        assertEquals("hi[smile]", lastEvent("topSubmitEditing").getString("text"));
        assertEquals("", text.getText().toString());
    }

    @Test
    public void aLongTextGrowsTheBarToFourLinesAtMost() {
        EditText text = (EditText) input.findViewById(R.id.inputEditText);
        text.setText("1\n2\n3\n4\n5\n6");
        // Six lines are set, but the expected height stops at four. For example, a 40 px line
        // height with 10 px of padding top and bottom gives 180 px; at density 2 that is 90 dp,
        // plus the 10 dp the test adds, 100 dp.
        AppRunner.idle(50);
        int expected = text.getLineHeight() * 4 + text.getCompoundPaddingTop() + text.getCompoundPaddingBottom();
        assertEquals(PixelUtil.toDIPFromPixel(expected) + 10, lastEvent("topChange").getDouble("height"), 0.01);
    }

    @Test
    public void aPackageEmotionIsSentAsAnEmotionMessage() {
        setState("emotions");
        ViewGroup tabs = (ViewGroup) input.findViewById(R.id.emotion_tab_container);
        // The second tab is the emotion package given in render.
        AppRunner.touch(tabs.getChildAt(1), 0);
        settle();
        // Item 6 means that pages 0 to 5, the ones before the package, belong to the built-in
        // emoji.
        assertEquals(6, ((ViewPager) input.findViewById(R.id.emotion_viewpager)).getCurrentItem());
        // Cell 1 of the package page is its second item, whose name and urls are then expected in
        // the message.
        touchCell(R.id.emotion_viewpager, 1);
        ReadableMap message = lastEvent("topSendMessage");
        assertEquals("emotion", message.getString("type"));
        assertEquals("好", message.getString("name"));
        assertEquals("http://127.0.0.1/e/2.gif", message.getString("link"));
        assertEquals("http://127.0.0.1/e/2.png", message.getString("thumb"));
        assertEquals("image/gif", message.getString("mime"));
    }

    @Test
    public void theNinthPluginIsOnTheSecondPage() {
        setState("plugins");
        ViewPager pager = (ViewPager) input.findViewById(R.id.plugin_viewpager);
        // Two pages for nine plugins, and the indicator is expected to be visible with them.
        assertEquals(2, pager.getAdapter().getCount());
        PageIndicator indicator = (PageIndicator) ((ViewGroup) pager.getParent()).findViewById(R.id.indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        swipeLeft(pager);
        // After the swipe the pager is on its second page, where p9 is the first cell.
        assertEquals(1, pager.getCurrentItem());
        touchCell(R.id.plugin_viewpager, 0);
        assertEquals("p9", lastEvent("topPluginItemClick").getString("id"));
        assertEquals("插件9", lastEvent("topPluginItemClick").getString("name"));
    }

    private void press(View view, int action) {
        // Down and event times are 0, and the point (10, 10) is in the view's own coordinates,
        // since the event goes straight to the view without passing through its parents.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    /** Holds the voice button for 1.1 s while the microphone fills the take's file; returns the file. */
    private File recordVoice(View holder, byte... audio) throws Exception {
        // voiceFile is read only after the press and a short idle, so it is the file for this
        // take; each take gets its own.
        press(holder, MotionEvent.ACTION_DOWN);
        AppRunner.idle(50);
        File voice = ReflectionHelpers.getField(input, "voiceFile");
        // FileOutputStream truncates the file, so it ends up holding exactly the six-byte AMR
        // header followed by the audio bytes.
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
            out.write(audio);
        }
        // Sleeps 1.1 s of real time, not idled looper time, so the take lasts over a second; the
        // test then expects a duration of 1.
        Thread.sleep(1100);
        AppRunner.idle(50);
        press(holder, MotionEvent.ACTION_UP);
        AppRunner.idle(50);
        return voice;
    }

    @Test
    public void aVoicePressSendsAVoiceMessageOrWarnsWhenTooShort() throws Exception {
        setState("voice");
        View holder = input.findViewById(R.id.inputVoiceHolder);

        // Three audio bytes after the six-byte header give a nine-byte file.
        File voice = recordVoice(holder, (byte) 1, (byte) 2, (byte) 3);
        assertEquals(1, events("topVoiceRecordStart").size());
        ReadableMap message = lastEvent("topSendMessage");
        assertEquals("voice", message.getString("type"));
        assertEquals(1, message.getInt("duration"));
        assertTrue(message.getString("uri").endsWith(".amr"));
        // trim allows a line break at the end of the base64 text.
        assertEquals("IyFBTVIKAQID", message.getString("base64").trim());
        assertEquals(1, events("topVoiceRecordFinished").size());

        // A second message gets its own file; the first keeps its recording.
        recordVoice(holder, (byte) 4, (byte) 5, (byte) 6);
        assertTrue(!lastEvent("topSendMessage").getString("uri").equals(message.getString("uri")));
        // Index 8 is the last of the three audio bytes after the six-byte header, so the first
        // file still holds 3 after the second take.
        assertEquals(3, java.nio.file.Files.readAllBytes(voice.toPath())[8]);
        assertEquals(2, events("topVoiceRecordFinished").size());

        // Held for 200 ms of idle time with no sleep, the press is too short: one alert, while
        // topVoiceRecordFinished still counts it as the third finish.
        press(holder, MotionEvent.ACTION_DOWN);
        AppRunner.idle(200);
        press(holder, MotionEvent.ACTION_UP);
        AppRunner.idle(50);
        assertEquals(1, events("topVoiceTooShortAlert").size());
        assertEquals(3, events("topVoiceRecordFinished").size());
    }
}
