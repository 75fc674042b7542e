/*
 * A MessageCell whose content frame holds a TextMessageView showing a Rong message's text.
 * processMessage lets the base cell handle the message first, then passes the same message to the
 * text view; the popup items are replaced with one copy action.
 */
package com.yx35.ronglib.ui.view.messagecell;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.yx35.core.widget.PopItem;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class TextMessageCell extends MessageCell {
    private TextMessageView textView;

    public TextMessageCell(final ReactContext context) {
        super(context);

        textView = new TextMessageView(context);
        contentView.addView(textView);
    }

    @Override
    public void processMessage(Message message) {
        super.processMessage(message);

        textView.setMessage(message);
    }

    /**
     * Replaces the base items; the copy action reads the current message and expects its content
     * to be a TextMessage, copying its text as plain clipboard data.
     */
    @Override
    protected List<PopItem> getPopItems() {
        List<PopItem> items = new ArrayList<>();
        items.add(new PopItem("复制", new PopItem.Listener() {
            @Override
            public void onClick() {
                ClipboardManager cmb = (ClipboardManager) reactContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", ((TextMessage) getMessage().getContent()).getContent());
                cmb.setPrimaryClip(clipData);
            }
        }));
        return items;
    }

    /**
     * Style setters only affect the text view; the shadow node keeps its own copies for measuring.
     */
    public void setTextColor(String textColor) {
        textView.setTextColor(textColor);
    }

    public void setFont(ReadableMap font) {
        textView.setFont(font);
    }

    public void setLineHeightMultiple(float lineHeightMultiple) {
        textView.setLineHeightMultiple(lineHeightMultiple);
    }
}
