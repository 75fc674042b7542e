package com.yx35.ronglib.ui.view.messageinput;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent to JS as "topVoiceRecordStart" when the voice button is pressed and recording begins.
 */
public class VoiceRecordStartEvent extends Event<VoiceRecordStartEvent> {

    public VoiceRecordStartEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return "topVoiceRecordStart";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("target", getViewTag());
        return eventData;
    }
}
