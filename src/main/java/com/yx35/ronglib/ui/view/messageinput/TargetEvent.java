package com.yx35.ronglib.ui.view.messageinput;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * An event whose data is only "target", the view tag; subclasses give its name.
 */
public abstract class TargetEvent extends Event<TargetEvent> {

    public TargetEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        eventData.putInt("target", getViewTag());
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
