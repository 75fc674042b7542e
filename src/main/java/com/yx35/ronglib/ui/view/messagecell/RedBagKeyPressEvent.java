/*
 * Event sent to JS when a red bag cell is tapped. It carries the message content and the view tag,
 * and its name "topKeyPress" is the one the red bag manager maps to the onKeyPress prop.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.yx35.ronglib.Utils;
import com.yx35.ronglib.core.model.RedBagMessage;

public class RedBagKeyPressEvent extends Event<RedBagKeyPressEvent> {

    private final RedBagMessage redBagMessage;

    public RedBagKeyPressEvent(int viewId, RedBagMessage redBagMessage) {
        super(viewId);
        this.redBagMessage = redBagMessage;
    }

    @Override
    public String getEventName() {
        return "topKeyPress";
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    /**
     * Payload has two keys: "message" holds the content converted by Utils.convertMessageContent,
     * and "target" repeats the view tag the event is addressed to.
     */
    private WritableMap serializeEventData() {
        WritableMap msgDic = Utils.convertMessageContent(this.redBagMessage);
        WritableMap eventData = Arguments.createMap();
        eventData.putMap("message", msgDic);
        eventData.putInt("target", getViewTag());
        return eventData;
    }
}
