/*
 * Reports to JS which message's delete menu item was tapped, as topDeleteMessage for the view with
 * the given tag. The message id is kept from construction, and dispatch sends it in a map together
 * with "target", the tag of the emitting view.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent to JS as "topDeleteMessage" with the id of the message whose delete menu item was tapped.
 */
public class MessageDeleteEvent extends Event<MessageDeleteEvent> {

    private final int messageId;

    public MessageDeleteEvent(int viewId, int messageId) {
        super(viewId);
        this.messageId = messageId;
    }

    @Override
    public String getEventName() {
        return "topDeleteMessage";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("messageId", messageId);
        eventData.putInt("target", getViewTag());
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
