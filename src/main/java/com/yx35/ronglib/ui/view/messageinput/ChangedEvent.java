package com.yx35.ronglib.ui.view.messageinput;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Change event sent to JS as "topChange" with the text, the input height and the toolbar state.
 */
public class ChangedEvent extends Event<ChangedEvent> {

    private String mText;
    private float mHeight;
    private boolean mheightChanged;
    private String mToolbarState;

    public ChangedEvent(int viewTag, String text, float height, boolean heightChanged, String toolbarState) {
        super(viewTag);
        mText = text;
        mHeight = height;
        mheightChanged = heightChanged;
        mToolbarState = toolbarState;
    }

    @Override
    public String getEventName() {
        return "topChange";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        eventData.putString("text", mText);
        eventData.putDouble("height", mHeight);
        eventData.putBoolean("heightChanged", mheightChanged);
        eventData.putString("toolbarState", mToolbarState);
        eventData.putInt("target", getViewTag());
        return eventData;
    }
}
