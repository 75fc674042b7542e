package com.yx35.ronglib.ui.view.messageinput;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent to JS as "topVoiceRecordTouchReturn" when the finger slides back onto the voice button.
 */
public class VoiceRecordTouchReturnEvent extends Event<VoiceRecordTouchReturnEvent> {

    public VoiceRecordTouchReturnEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return "topVoiceRecordTouchReturn";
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
