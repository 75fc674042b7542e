/*
 * Gives each emotion set a page offset as it is added, so that the sets' pages form one run of
 * global positions, and pageSize is their running total. A global position is mapped back by
 * finding the last set whose offset is not above it, and getView asks that set for its own page at
 * position minus offset.
 */
package com.yx35.ronglib.ui.emotion;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the emotion sets' pages end to end: a global page position maps to a set and its own page.
 */
public class EmotionManager {
    private final List<BaseEmotion> emotions = new ArrayList<>();
    private int pageSize = 0;

    public void addEmotion(BaseEmotion emotion) {
        emotion.setPageOffset(pageSize);
        pageSize += emotion.getPageCount();
        emotions.add(emotion);
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<BaseEmotion> getEmotions() {
        return emotions;
    }

    public int getEmotionIndex(int position) {
        // Scanning from the end finds the highest offset not above position: sets of 3 and 2 pages
        // have offsets 0 and 3, so position 4 is set 1, page 1; a set with 0 pages shares its
        // offset with the next set and is passed over.
        for (int i = emotions.size() - 1; i >= 0; i--) {
            if (position >= emotions.get(i).getPageOffset()) {
                return i;
            }
        }
        return 0;
    }

    public BaseEmotion getEmotion(int position) {
        return emotions.get(getEmotionIndex(position));
    }

    public View getView(Context context, int position) {
        BaseEmotion emotion = getEmotion(position);
        return emotion.getPageView(context, position - emotion.getPageOffset());
    }
}
