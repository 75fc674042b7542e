/*
 * Carries a message content map built by the caller to JS as the data of topSendMessage for the
 * view with the given tag. The map is handed to the emitter as it is, with no "target" added.
 */
package com.yx35.ronglib.ui.view.messageinput;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent to JS as "topSendMessage"; its data is the message content map to send.
 */
public class SendMessageEvent extends Event<SendMessageEvent> {

    private WritableMap mMessage;

    public SendMessageEvent(int viewTag, WritableMap message) {
        super(viewTag);
        mMessage = message;
    }

    @Override
    public String getEventName() {
        return "topSendMessage";
    }

    @Override
    public boolean canCoalesce() {
        // Returning false keeps the event queue from merging several sends on the same view into
        // one, so every send reaches JS.
        return false;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), mMessage);
    }
}
