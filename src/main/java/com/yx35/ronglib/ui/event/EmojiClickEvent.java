package com.yx35.ronglib.ui.event;

import com.yx35.core.common.BaseEvent;

/**
 * Posted when an emoji cell is tapped: its token, or "" for the delete cell.
 */
public class EmojiClickEvent extends BaseEvent {
    private final String text;

    public EmojiClickEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
