package com.yx35.ronglib.ui.view.messageinput;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent to JS as "topVoiceRecordTouchLeave" when the finger slides above the voice button.
 */
public class VoiceRecordTouchLeaveEvent extends Event<VoiceRecordTouchLeaveEvent> {

    public VoiceRecordTouchLeaveEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return "topVoiceRecordTouchLeave";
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
