/*
 * Reports the microphone level, an int passed in by the caller, to JS as topVoiceUpdateLevel for
 * the view with the given tag. Dispatch builds the map at send time with the level and the view's
 * tag as "target".
 */
package com.yx35.ronglib.ui.view.messageinput;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent to JS as "topVoiceUpdateLevel" with the microphone level while recording.
 */
public class VoiceUpdateLevelEvent extends Event<VoiceUpdateLevelEvent> {

    private int mLevel;

    public VoiceUpdateLevelEvent(int viewTag, int level) {
        super(viewTag);
        mLevel = level;
    }

    @Override
    public String getEventName() {
        return "topVoiceUpdateLevel";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // The level goes to JS unchanged; its range is whatever the caller measures.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("level", mLevel);
        eventData.putInt("target", getViewTag());
        return eventData;
    }
}
