/*
 * Registers the voice cell with React Native under the name "RCTVoiceMessageCell". It creates
 * VoiceMessageCell views and uses VoiceMessageCellShadowNode to measure them. The message and
 * renderErrorButton props are forwarded to the view here, and the shadow node takes the same props
 * for layout.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class VoiceMessageCellManager extends SimpleViewManager<VoiceMessageCell> {
    public static final String REACT_CLASS = "RCTVoiceMessageCell";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected VoiceMessageCell createViewInstance(ThemedReactContext reactContext) {
        VoiceMessageCell cell = new VoiceMessageCell(reactContext);
        return cell;
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps the native top event names to the JS props that receive them, so a
        // "topDeleteMessage" event reaches the onDeleteMessage handler.
        Map map = MapBuilder.of("topErrorButtonPress",  MapBuilder.of("registrationName", "onErrorButtonPress"),
                "topDeleteMessage", MapBuilder.of("registrationName", "onDeleteMessage"));
        return map;
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        // The layout engine uses this node's measure function to size each cell before it is
        // drawn.
        return new VoiceMessageCellShadowNode();
    }

    @Override
    public Class getShadowNodeClass() {
        return VoiceMessageCellShadowNode.class;
    }

    @ReactProp(name = "message")
    public void setMessage(VoiceMessageCell cell, ReadableMap message) {
        cell.setMessageMap(message);
    }

    @ReactProp(name = "renderErrorButton", defaultBoolean = false)
    public void setRenderErrorButton(VoiceMessageCell cell, boolean renderErrorButton) {
        cell.setRenderErrorButton(renderErrorButton);
    }
}
