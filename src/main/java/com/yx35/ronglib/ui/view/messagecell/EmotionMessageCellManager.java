/*
 * Registers the emotion cell with React Native as RCTEmotionMessageCell. Each JS instance gets one
 * EmotionMessageCell and a matching shadow node that measures it. The message and
 * renderErrorButton props are applied to the view here, and the shadow node receives the same
 * props through its own setters for layout.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class EmotionMessageCellManager extends SimpleViewManager<EmotionMessageCell> {

    public static final String REACT_CLASS = "RCTEmotionMessageCell";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected EmotionMessageCell createViewInstance(ThemedReactContext reactContext) {
        EmotionMessageCell cell = new EmotionMessageCell(reactContext);
        return cell;
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Events dispatched under the top-prefixed names reach JS as the onErrorButtonPress and
        // onDeleteMessage props.
        return MapBuilder.of(
                "topErrorButtonPress", MapBuilder.of("registrationName", "onErrorButtonPress"),
                "topDeleteMessage", MapBuilder.of("registrationName", "onDeleteMessage")
            );
    }

    /**
     * Layout uses this node's measure function, so the cell's size can be computed from its
     * message content.
     */
    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new EmotionMessageCellShadowNode();
    }

    @Override
    public Class getShadowNodeClass() {
        return EmotionMessageCellShadowNode.class;
    }

    @ReactProp(name = "message")
    public void setMessage(EmotionMessageCell cell, ReadableMap value) {
        // The raw JS map is handed to the cell unchanged.
        cell.setMessageMap(value);
    }

    @ReactProp(defaultBoolean = false, name = "renderErrorButton")
    public void setRenderErrorButton(EmotionMessageCell cell, boolean value) {
        cell.setRenderErrorButton(value);
    }
}
