package com.yx35.ronglib.ui.event;

import com.yx35.core.common.BaseEvent;
import com.yx35.ronglib.ui.emotion.PackageEmotionItem;

/**
 * Posted when an item of an emotion package is tapped.
 */
public class PackageEmotionClickEvent extends BaseEvent {
    private final PackageEmotionItem emotionItem;

    public PackageEmotionClickEvent(PackageEmotionItem emotionItem) {
        this.emotionItem = emotionItem;
    }

    public PackageEmotionItem getEmotionItem() {
        return emotionItem;
    }
}
