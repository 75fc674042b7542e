package com.yx35.ronglib;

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
    private MainActivity main;
    private View input;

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
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Before
    public void render() {
        main = AppRunner.launch().get();
        JavaOnlyArray items = JavaOnlyArray.of(
                JavaOnlyMap.of("name", "赞", "link", "http://127.0.0.1/e/1.gif", "thumb", "http://127.0.0.1/e/1.png", "mime", "image/gif"),
                JavaOnlyMap.of("name", "好", "link", "http://127.0.0.1/e/2.gif", "thumb", "http://127.0.0.1/e/2.png", "mime", "image/gif"));
        JavaOnlyArray plugins = new JavaOnlyArray();
        for (int i = 1; i <= 9; i++) {
            plugins.pushMap(JavaOnlyMap.of("id", "p" + i, "name", "插件" + i, "icon", "http://127.0.0.1/p" + i + ".png"));
        }
        input = AppRunner.render(main, "RCTMessageInputView", JavaOnlyMap.of("toolbarState", "none",
                "emotions", JavaOnlyArray.of(JavaOnlyMap.of("icon", "http://127.0.0.1/e/icon.png", "items", items)),
                "plugins", plugins));
    }

    private void setState(String state) {
        AppRunner.update(main, input, "RCTMessageInputView", JavaOnlyMap.of("toolbarState", state));
        AppRunner.idle(300);
    }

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

    /** The grid of cellCount cells on the pager's page at left; page 0 is at left 0. */
    private GridView gridIn(int pagerId, int cellCount) {
        for (GridView grid : grids(input.findViewById(pagerId), new ArrayList<GridView>())) {
            if (grid.getAdapter().getCount() == cellCount && (cellCount != 21 || grid.getLeft() == 0)) {
                return grid;
            }
        }
        throw new AssertionError("no grid of " + cellCount);
    }

    @Test
    public void toolbarStateSwitchesPanelsAndReportsTheHeight() {
        setState("emotions");
        assertEquals(300.0, lastEvent("topChange").getDouble("height"), 0.01);
        assertEquals("emotions", lastEvent("topChange").getString("toolbarState"));
        assertEquals(View.VISIBLE, input.findViewById(R.id.emotion_viewpager).getVisibility());
        setState("plugins");
        assertEquals(300.0, lastEvent("topChange").getDouble("height"), 0.01);
        assertTrue(input.findViewById(R.id.plugin_viewpager).isShown());
        setState("none");
        assertEquals(50.0, lastEvent("topChange").getDouble("height"), 0.01);
        assertEquals("none", lastEvent("topChange").getString("toolbarState"));
    }

    @Test
    public void typedTextIsSubmittedAndEmojiAreInsertedAndDeleted() {
        EditText text = (EditText) input.findViewById(R.id.inputEditText);
        setState("emotions");
        GridView emoji = gridIn(R.id.emotion_viewpager, 21);
        emoji.performItemClick(null, 0, 0);
        emoji.performItemClick(null, 1, 1);
        assertEquals("[smile][grin]", text.getText().toString());
        emoji.performItemClick(null, 20, 20);
        assertEquals("[smile]", text.getText().toString());

        text.setText("hi" + text.getText());
        input.findViewById(R.id.toolview_send).performClick();
        AppRunner.idle(50);
        assertEquals("hi[smile]", lastEvent("topSubmitEditing").getString("text"));
        assertEquals("", text.getText().toString());
    }

    @Test
    public void aLongTextGrowsTheBarToFourLinesAtMost() {
        EditText text = (EditText) input.findViewById(R.id.inputEditText);
        text.setText("1\n2\n3\n4\n5\n6");
        AppRunner.idle(50);
        int expected = text.getLineHeight() * 4 + text.getCompoundPaddingTop() + text.getCompoundPaddingBottom();
        assertEquals(PixelUtil.toDIPFromPixel(expected) + 10, lastEvent("topChange").getDouble("height"), 0.01);
    }

    @Test
    public void aPackageEmotionIsSentAsAnEmotionMessage() {
        setState("emotions");
        gridIn(R.id.emotion_viewpager, 2).performItemClick(null, 1, 1);
        AppRunner.idle(50);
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
        assertEquals(2, pager.getAdapter().getCount());
        PageIndicator indicator = (PageIndicator) ((ViewGroup) pager.getParent()).findViewById(R.id.indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        gridIn(R.id.plugin_viewpager, 1).performItemClick(null, 0, 0);
        AppRunner.idle(50);
        assertEquals("p9", lastEvent("topPluginItemClick").getString("id"));
        assertEquals("插件9", lastEvent("topPluginItemClick").getString("name"));
    }

    private void press(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    @Test
    public void aVoicePressSendsAVoiceMessageOrWarnsWhenTooShort() throws Exception {
        setState("voice");
        View holder = input.findViewById(R.id.inputVoiceHolder);

        press(holder, MotionEvent.ACTION_DOWN);
        AppRunner.idle(50);
        assertEquals(1, events("topVoiceRecordStart").size());
        // The microphone fills the file while the button is held.
        File voice = ReflectionHelpers.getField(input, "voiceFile");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        }
        Thread.sleep(1100);
        AppRunner.idle(50);
        press(holder, MotionEvent.ACTION_UP);
        AppRunner.idle(50);
        ReadableMap message = lastEvent("topSendMessage");
        assertEquals("voice", message.getString("type"));
        assertEquals(1, message.getInt("duration"));
        assertTrue(message.getString("uri").endsWith(".amr"));
        assertEquals("IyFBTVIKAQID", message.getString("base64").trim());
        assertEquals(1, events("topVoiceRecordFinished").size());

        press(holder, MotionEvent.ACTION_DOWN);
        AppRunner.idle(200);
        press(holder, MotionEvent.ACTION_UP);
        AppRunner.idle(50);
        assertEquals(1, events("topVoiceTooShortAlert").size());
        assertEquals(2, events("topVoiceRecordFinished").size());
    }
}
