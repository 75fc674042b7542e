/*
 * Renders the chat message cells by their React class names through AppRunner and checks their
 * measured sizes, their drawn content, and the events or activities their touches cause. A message
 * map carries an id, a direction and a content map whose type selects what the cell shows. Sizes
 * come from the content's extra JSON, the image file's pixels, the voice duration or the text, and
 * they follow later prop updates and the width of the enclosing row. Events sent to JavaScript are
 * read back with lastEvent from MessageInputTest.
 */
package com.yx35.ronglib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.valrelio.AppRunner;
import com.valrelio.MainActivity;
import com.yx35.core.video.player.VideoPlayerActivity;
import com.yx35.ronglib.ui.view.messagecell.TextMessageCell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import me.iwf.photopicker.PhotoPagerActivity;

import static com.yx35.ronglib.MessageInputTest.lastEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's native graphics gives bitmaps and text real pixels and measured sizes, which the
 * size assertions compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageCellsTest {
    /**
     * The messageDirection values used in message maps: SEND for the error button tests, RECEIVE
     * everywhere else.
     */
    private static final int SEND = 1;
    private static final int RECEIVE = 2;
    private MainActivity main;

    @Before
    public void launch() {
        main = AppRunner.launch().get();
    }

    /**
     * Builds the map the cells read under their message prop; targetId friend is also the target
     * that the image preview test inserts its messages under.
     */
    private static ReadableMap message(int id, int direction, ReadableMap content) {
        return JavaOnlyMap.of("messageId", id, "conversationType", 1, "targetId", "friend",
                "messageDirection", direction, "content", content);
    }

    /**
     * Passes the message as the cell's only prop and returns the view that AppRunner mounted for
     * it.
     */
    private View render(String className, ReadableMap message) {
        return AppRunner.render(main, className, JavaOnlyMap.of("message", message));
    }

    /** The cell's bubble: its content view, after the error button when there is one. */
    private static View bubble(View cell) {
        // Takes the last child, so when renderErrorButton is set the button sits at index 0 and
        // the bubble follows it.
        ViewGroup group = (ViewGroup) cell;
        return group.getChildAt(group.getChildCount() - 1);
    }

    /**
     * Writes a blank PNG of the given size into the app cache dir, so cells that size themselves
     * from the image see exactly width by height pixels.
     */
    private File png(String name, int width, int height) throws Exception {
        File file = new File(main.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void cellSizesFollowTheirShadowNodes() throws Exception {
        // With extra JSON of 200 by 100, the cell takes that size even though the localUri file
        // does not exist.
        View extraSized = render("RCTImageMessageCell", message(1, RECEIVE, JavaOnlyMap.of("type", "image",
                "localUri", "file:///nowhere.png", "extra", "{\"width\":200,\"height\":100}")));
        assertEquals(200, extraSized.getWidth());
        assertEquals(100, extraSized.getHeight());

        // With no extra, the size comes from the file itself: a 60x50 PNG gives a 60x50 cell.
        File file = png("photo.png", 60, 50);
        View fileSized = render("RCTImageMessageCell", message(2, RECEIVE, JavaOnlyMap.of("type", "image",
                "localUri", Uri.fromFile(file).toString())));
        assertEquals(60, fileSized.getWidth());
        assertEquals(50, fileSized.getHeight());

        View location = render("RCTLocationMessageCell", message(6, RECEIVE, JavaOnlyMap.of("type", "location",
                "lat", 31.2, "lng", 121.5, "poi", "外滩", "imgUri", Uri.fromFile(png("map.png", 90, 70)).toString())));
        assertEquals(90, location.getWidth());
        assertEquals(70, location.getHeight());

        // Voice width grows with duration: 5 gives 100 dp and 1 gives 70 dp, compared in pixels
        // through PixelUtil.
        View longVoice = render("RCTVoiceMessageCell", message(3, RECEIVE, JavaOnlyMap.of("type", "voice",
                "uri", "file:///v.amr", "duration", 5)));
        assertEquals((int) PixelUtil.toPixelFromDIP(100), longVoice.getWidth());
        View shortVoice = render("RCTVoiceMessageCell", message(4, RECEIVE, JavaOnlyMap.of("type", "voice",
                "uri", "file:///v.amr", "duration", 1)));
        assertEquals((int) PixelUtil.toPixelFromDIP(70), shortVoice.getWidth());

        // A red bag has no fixed size, so only bounds are checked: width above 0 and below 320,
        // height from 40 pixels up to 90 dp.
        View redBag = render("RCTRedBagMessageCell", message(5, RECEIVE, JavaOnlyMap.of("type", "redbag",
                "title", "恭喜发财", "desc", "领取红包", "sign", "红包", "bagid", "b1")));
        assertTrue(redBag.getWidth() > 0 && redBag.getWidth() < 320);
        assertTrue(redBag.getHeight() >= 40 && redBag.getHeight() <= PixelUtil.toPixelFromDIP(90));
    }

    @Test
    public void aCellTakesTheSizeOfItsNewMessageAndOfItsRow() throws Exception {
        View image = render("RCTImageMessageCell", message(1, RECEIVE, JavaOnlyMap.of("type", "image",
                "localUri", "file:///nowhere.png", "extra", "{\"width\":200,\"height\":100}")));
        // Updating a mounted cell with a new message resizes it: extra 200x100 becomes 120x60, and
        // a new 50x40 map image shrinks the location cell from 90x70.
        AppRunner.update(main, image, "RCTImageMessageCell", JavaOnlyMap.of("message", message(1, RECEIVE,
                JavaOnlyMap.of("type", "image", "localUri", "file:///nowhere.png", "extra", "{\"width\":120,\"height\":60}"))));
        assertEquals(120, image.getWidth());
        assertEquals(60, image.getHeight());

        View location = render("RCTLocationMessageCell", message(2, RECEIVE, JavaOnlyMap.of("type", "location",
                "lat", 31.2, "lng", 121.5, "poi", "外滩", "imgUri", Uri.fromFile(png("map.png", 90, 70)).toString())));
        AppRunner.update(main, location, "RCTLocationMessageCell", JavaOnlyMap.of("message", message(2, RECEIVE,
                JavaOnlyMap.of("type", "location", "lat", 31.2, "lng", 121.5, "poi", "外滩",
                        "imgUri", Uri.fromFile(png("map2.png", 50, 40)).toString()))));
        assertEquals(50, location.getWidth());
        assertEquals(40, location.getHeight());

        // Only the relation between the short and long text widths is checked, not exact pixels.
        View text = render("RCTTextMessageCell", message(3, RECEIVE, JavaOnlyMap.of("type", "text", "content", "好")));
        int shortWidth = text.getWidth();
        AppRunner.update(main, text, "RCTTextMessageCell", JavaOnlyMap.of("message", message(3, RECEIVE,
                JavaOnlyMap.of("type", "text", "content", "好的，明天上午十点在老地方见"))));
        int longWidth = text.getWidth();
        assertTrue(longWidth > shortWidth);

        // A narrower row gives the text less width, and a long red bag stays inside its row.
        View row = main.findViewById(2);
        // The view with id 2 is taken as the row; its width is set in dp to 20 less than the long
        // text's width, converted back from pixels, so the text must wrap to fit.
        AppRunner.update(main, row, "RCTView", JavaOnlyMap.of("width", (double) PixelUtil.toDIPFromPixel(longWidth) - 20));
        assertTrue(text.getWidth() <= row.getWidth());
        View redBag = render("RCTRedBagMessageCell", message(4, RECEIVE, JavaOnlyMap.of("type", "redbag",
                "title", "恭喜发财，大吉大利，万事如意，心想事成，年年有余", "desc", "领取红包", "sign", "红包", "bagid", "b1")));
        assertTrue(redBag.getWidth() <= row.getWidth());
    }

    /**
     * A [smile] token becomes an ImageSpan with source expression_1 and a drawable 48 pixels wide,
     * while the text before it stays as typed.
     */
    @Test
    public void textWithAnEmojiTokenIsDrawnWithTheEmojiImage() {
        View cell = render("RCTTextMessageCell", message(1, RECEIVE, JavaOnlyMap.of("type", "text", "content", "hi[smile]")));
        TextView text = (TextView) ((ViewGroup) bubble(cell)).getChildAt(0);
        Spanned shown = (Spanned) text.getText();
        assertEquals("hi", shown.toString().substring(0, 2));
        ImageSpan[] images = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertEquals("expression_1", images[0].getSource());
        assertEquals(48, images[0].getDrawable().getBounds().width());
    }

    /**
     * RCTTextCell takes text and style props directly instead of a message map. #FF0000 must come
     * out as opaque 0xFFFF0000, size 34 in sp, weight 700 as bold and a line spacing multiplier of
     * 1.5. The larger styled text must also make the cell wider and taller than the plain one.
     */
    @Test
    public void textColourFontAndLineSpacingReachTheTextAndItsSize() {
        View plain = AppRunner.render(main, "RCTTextCell", JavaOnlyMap.of("text", "一二三", "isSender", true));
        View styled = AppRunner.render(main, "RCTTextCell", JavaOnlyMap.of("text", "一二三", "isSender", true,
                "textColor", "#FF0000", "font", JavaOnlyMap.of("fontSize", 34.0, "fontWeight", "700"),
                "lineHeightMultiple", 1.5));
        TextView text = (TextView) ((ViewGroup) bubble(styled)).getChildAt(0);
        assertEquals(0xFFFF0000, text.getCurrentTextColor());
        assertEquals(PixelUtil.toPixelFromSP(34), text.getTextSize(), 0.01);
        assertTrue(text.getTypeface().isBold());
        assertEquals(1.5f, text.getLineSpacingMultiplier(), 0.001);
        assertTrue(styled.getWidth() > plain.getWidth());
        assertTrue(styled.getHeight() > plain.getHeight());
    }

    /**
     * A long press on the bubble opens a popup whose first item deletes and whose second copies;
     * clicking delete sends topDeleteMessage with messageId 42 and closes the popup.
     */
    @Test
    public void longPressOffersDeleteAndCopyAndDeleteReachesJavaScript() {
        View cell = render("RCTTextMessageCell", message(42, RECEIVE, JavaOnlyMap.of("type", "text", "content", "复制我")));
        bubble(cell).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout items = (LinearLayout) popup.getContentView();
        assertEquals("删除", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals("复制", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(0).performClick();
        AppRunner.idle(50);
        assertEquals(42, lastEvent("topDeleteMessage").getInt("messageId"));
        assertEquals(false, popup.isShowing());
    }

    /**
     * With renderErrorButton set, a sent message shows a visible ImageButton as the cell's first
     * child; clicking it sends topErrorButtonPress whose target is the cell's own view id.
     */
    @Test
    public void theErrorButtonOfASentMessageAsksForAResend() {
        ReadableMap sent = message(1, SEND, JavaOnlyMap.of("type", "text", "content", "hi"));
        View cell = AppRunner.render(main, "RCTTextMessageCell", JavaOnlyMap.of("message", sent, "renderErrorButton", true));
        ImageButton errorButton = (ImageButton) ((ViewGroup) cell).getChildAt(0);
        assertEquals(View.VISIBLE, errorButton.getVisibility());
        errorButton.performClick();
        AppRunner.idle(50);
        assertEquals(cell.getId(), lastEvent("topErrorButtonPress").getInt("target"));
    }

    /**
     * The share cell is driven by AppRunner.touch instead of clicks: 0 on the error button sends
     * topErrorButtonPress, and 700 on the bubble opens the popup, whose delete item is also
     * touched.
     */
    @Test
    public void aShareCellOffersDeleteAndResendByTouch() {
        ReadableMap sent = message(7, SEND, JavaOnlyMap.of("type", "text", "content", "分享"));
        View cell = AppRunner.render(main, "RCTShareMessageCell", JavaOnlyMap.of("message", sent,
                "renderErrorButton", true, "width", 200.0, "height", 60.0));
        AppRunner.touch(((ViewGroup) cell).getChildAt(0), 0);
        assertEquals(cell.getId(), lastEvent("topErrorButtonPress").getInt("target"));

        AppRunner.touch(bubble(cell), 700);
        LinearLayout items = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("删除", ((TextView) items.getChildAt(0)).getText().toString());
        AppRunner.touch(items.getChildAt(0), 0);
        assertEquals(7, lastEvent("topDeleteMessage").getInt("messageId"));
    }

    /**
     * An explicit newline gives the TextView two lines and makes the cell taller than the one-line
     * text.
     */
    @Test
    public void aLineBreakInATextKeepsItsLine() {
        View oneLine = render("RCTTextMessageCell", message(1, RECEIVE, JavaOnlyMap.of("type", "text", "content", "明天见")));
        View twoLines = render("RCTTextMessageCell", message(2, RECEIVE, JavaOnlyMap.of("type", "text", "content", "明天见\n记得带伞")));
        TextView text = (TextView) ((ViewGroup) bubble(twoLines)).getChildAt(0);
        assertEquals(2, text.getLineCount());
        assertTrue(twoLines.getHeight() > oneLine.getHeight());
    }

    /**
     * Inserts three images for friend, one image for another target and one text message for
     * friend, then taps the second friend image. The preview lists only friend's images, newest
     * first, so the tapped image sits at index 1.
     */
    @Test
    public void anImageTapPreviewsTheConversationsImagesFromTheTappedOne() throws Exception {
        RongIMClient client = RongIMClient.getInstance();
        Uri[] files = {Uri.fromFile(png("a.png", 20, 20)), Uri.fromFile(png("b.png", 20, 20)), Uri.fromFile(png("c.png", 20, 20))};
        Message first = client.insertMessage(Conversation.ConversationType.PRIVATE, "friend", Message.MessageDirection.RECEIVE, ImageMessage.obtain(null, files[0]));
        Message second = client.insertMessage(Conversation.ConversationType.PRIVATE, "friend", Message.MessageDirection.RECEIVE, ImageMessage.obtain(null, files[1]));
        client.insertMessage(Conversation.ConversationType.PRIVATE, "other", Message.MessageDirection.RECEIVE, ImageMessage.obtain(null, files[2]));
        client.insertMessage(Conversation.ConversationType.PRIVATE, "friend", Message.MessageDirection.RECEIVE, TextMessage.obtain("hi"));
        Message third = client.insertMessage(Conversation.ConversationType.PRIVATE, "friend", Message.MessageDirection.RECEIVE, ImageMessage.obtain(null, files[2]));

        View cell = render("RCTImageMessageCell", message(second.getMessageId(), RECEIVE,
                JavaOnlyMap.of("type", "image", "localUri", files[1].toString())));
        bubble(cell).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoPagerActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(java.util.Arrays.asList(files[2].getPath(), files[1].getPath(), files[0].getPath()),
                preview.getStringArrayListExtra("photos"));
        assertEquals(1, preview.getIntExtra("current_item", -1));
        // Ids rise by one for each insert across both targets and both message kinds, so the five
        // inserts put the third image four after the first.
        assertEquals(first.getMessageId() + 4, third.getMessageId());
    }

    /**
     * A short video tap opens VideoPlayerActivity with the URL and the title 小视频; a red bag tap
     * sends topKeyPress carrying the whole content map; a voice tap starts the cell's media
     * player.
     */
    @Test
    public void tapsOpenTheVideoPlayerAndSendTheRedBagAndPlayTheVoice() {
        View video = render("RCTShortVideoMessageCell", message(1, RECEIVE, JavaOnlyMap.of("type", "shortvideo",
                "url", "http://127.0.0.1/v.mp4", "cover", "")));
        bubble(video).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://127.0.0.1/v.mp4", player.getStringExtra("videoUrl"));
        assertEquals("小视频", player.getStringExtra("title"));

        View redBag = render("RCTRedBagMessageCell", message(2, RECEIVE, JavaOnlyMap.of("type", "redbag",
                "title", "恭喜发财", "desc", "领取红包", "sign", "红包", "bagid", "b1")));
        bubble(redBag).performClick();
        AppRunner.idle(50);
        ReadableMap bag = lastEvent("topKeyPress").getMap("message");
        assertEquals("redbag", bag.getString("type"));
        assertEquals("b1", bag.getString("bagid"));

        Uri voiceUri = Uri.parse("file:///sdcard/voice.amr");
        // Registering 3000 ms of media for this URI lets the shadow player accept the source and
        // reach STARTED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, voiceUri), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View voice = render("RCTVoiceMessageCell", message(3, RECEIVE, JavaOnlyMap.of("type", "voice",
                "uri", voiceUri.toString(), "duration", 3)));
        ViewGroup voiceBubble = (ViewGroup) ((ViewGroup) bubble(voice)).getChildAt(0);
        voiceBubble.performClick();
        // The player is read from the mediaPlayer field of the voice bubble's first child, the
        // view that handles the click.
        Object mediaPlayer = ReflectionHelpers.getField(voiceBubble.getChildAt(0), "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((android.media.MediaPlayer) mediaPlayer).getState());
        // The duration label shows the duration field, 3, followed by a double quote.
        assertEquals("3\"", ((TextView) ((ViewGroup) voiceBubble.getChildAt(0)).getChildAt(1)).getText().toString());
    }
}
