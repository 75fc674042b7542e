package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent to JS as "topErrorButtonPress" when the resend button of a failed message is tapped.
 */
public class MessageResendEvent extends Event<MessageResendEvent> {

    public MessageResendEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        return "topErrorButtonPress";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("target", getViewTag());
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
