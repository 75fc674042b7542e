/*
 * Reports a tapped plugin entry to JS as topPluginItemClick for the view with the given tag. The
 * id and name given at construction are kept as they are. Only when dispatch runs are they copied
 * into a new map with the view's tag as "target", so each dispatch builds its own map.
 */
package com.yx35.ronglib.ui.view.messageinput;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Sent to JS as "topPluginItemClick" with the id and name of the tapped plugin.
 */
public class PluginItemClickEvent extends Event<PluginItemClickEvent> {

    private String mId;
    private String mName;

    public PluginItemClickEvent(int viewTag, String id, String name) {
        super(viewTag);
        mId = id;
        mName = name;
    }

    @Override
    public String getEventName() {
        return "topPluginItemClick";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    private WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();
        eventData.putString("id", mId);
        eventData.putString("name", mName);
        eventData.putInt("target", getViewTag());
        return eventData;
    }
}
