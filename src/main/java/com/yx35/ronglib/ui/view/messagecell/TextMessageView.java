/*
 * Shows a chat text message as a styled text bubble. setMessage picks a sender or receiver
 * background from the message direction. It then takes the TextMessage body, runs it through
 * FaceHelper.replace and parses the result as HTML, so image tags become scaled mipmap drawables
 * from imageGetter. The static apply helpers let other text views reuse the same colour, spacing
 * and font handling.
 */
package com.yx35.ronglib.ui.view.messagecell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;
import com.yx35.core.common.FaceHelper;
import com.yx35.core.common.ResHelper;
import com.yx35.ronglib.R;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class TextMessageView extends TextView {

    public TextMessageView(Context context) {
        super(context);

        init();
    }

    private void init() {
        // The size is in sp, the unit TextView.setTextSize(float) uses.
        this.setTextSize(17);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setTextColor(Color.BLACK);

        // These are LinearLayout params, so the wrap-content sizing is read only when the parent
        // is a LinearLayout.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(textParams);
    }

    public void setTextColor(String textColor) {
        applyTextColor(this, textColor);
    }

    public void setLineHeightMultiple(float lineHeightMultiple) {
        applyLineHeightMultiple(this, lineHeightMultiple);
    }

    public void setFont(ReadableMap font) {
        applyFont(this, font);
    }

    /**
     * The text props of the message text views, shared by TextCellView: a colour string, a line
     * spacing multiplier and a font map.
     */
    static void applyTextColor(TextView view, String textColor) {
        if (textColor != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, while
            // null keeps the current colour.
            view.setTextColor(Color.parseColor(textColor));
        }
    }

    static void applyLineHeightMultiple(TextView view, float lineHeightMultiple) {
        // Zero or a negative multiplier leaves the current spacing, and the added spacing is
        // always 0, so only the multiplier changes.
        if (lineHeightMultiple > 0) {
            view.setLineSpacing(0, lineHeightMultiple);
        }
    }

    /**
     * Takes the map's fontSize (sp) and fontWeight ("bold" or a weight of 600 and more is bold).
     */
    static void applyFont(TextView view, ReadableMap font) {
        if (font == null) {
            return;
        }
        if (font.hasKey("fontSize")) {
            view.setTextSize((float) font.getDouble("fontSize"));
        }
        if (font.hasKey("fontWeight")) {
            String weight = font.getString("fontWeight");
            // For example "700" is all digits and at least 600, so it is bold, while "500" or
            // "normal" are not. Any present weight that is not bold resets the typeface to normal.
            boolean bold = weight.equals("bold") || (weight.matches("\\d+") && Integer.parseInt(weight) >= 600);
            view.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * A null message counts as received.
     */
    private boolean isSender(Message message) {
        return message != null
                && message.getMessageDirection() == Message.MessageDirection.SEND;
    }

    public void setMessage(Message message) {
        if (isSender(message)) {
            this.setBackgroundResource(R.drawable.sender_text_node);
        } else {
            this.setBackgroundResource(R.drawable.receiver_text_node);
        }

        TextMessage textMessage = null;
        MessageContent content = message.getContent();
        if (content instanceof TextMessage) {
            textMessage = (TextMessage) content;
        }

        if (textMessage != null) {
            // Emoticon markers are expanded first and the text then goes through Html.fromHtml, so
            // every img tag in the result is resolved by imageGetter.
            String processed = FaceHelper.replace(this.getContext(), textMessage.getContent());
            this.setText(Html.fromHtml(processed, imageGetter, null));
        }
    }

    /**
     * Turns an img source into a drawable: the source is looked up as a mipmap resource id by
     * name, and the drawable is drawn at 1.5 times its intrinsic size, so a 40×40 image is bounded
     * to 60×60.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            float factor = 1.5f;

            int resId = ResHelper.getMipmapResId(source);
            drawable = ContextCompat.getDrawable(TextMessageView.this.getContext(), resId);
            if (drawable != null) {
                drawable.setBounds(0, 0,
                                   (int) (drawable.getIntrinsicWidth() * factor),
                                   (int) (drawable.getIntrinsicHeight() * factor));
            }

            return drawable;
        }
    };
}
