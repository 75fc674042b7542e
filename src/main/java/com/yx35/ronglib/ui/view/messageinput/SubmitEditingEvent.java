/*
 * Carries a submit from the input view to JavaScript: it holds the text, the input height, whether
 * that height changed and the toolbar state for one view tag. When dispatched, it sends
 * "topSubmitEditing" with those fields plus a "target" entry that repeats the view tag.
 */
package com.yx35.ronglib.ui.view.messageinput;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class SubmitEditingEvent extends Event<SubmitEditingEvent> {

    private String mText;
    private float mHeight;
    private boolean mHeightChanged;
    private String mToolbarState;

    public SubmitEditingEvent(int viewTag, String text, float height, boolean heightChanged, String toolbarState) {
        super(viewTag);
        mText = text;
        mHeight = height;
        mHeightChanged = heightChanged;
        mToolbarState = toolbarState;
    }

    @Override
    public String getEventName() {
        return "topSubmitEditing";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // The payload is built only at dispatch time, from the fields captured in the constructor.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        eventData.putString("text", mText);
        // WritableMap has no float setter, so the float height is widened to a double.
        eventData.putDouble("height", mHeight);
        eventData.putBoolean("heightChanged", mHeightChanged);
        eventData.putString("toolbarState", mToolbarState);
        eventData.putInt("target", getViewTag());
        return eventData;
    }

}
