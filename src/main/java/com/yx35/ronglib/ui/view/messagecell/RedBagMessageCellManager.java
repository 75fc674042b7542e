/*
 * Registers RedBagMessageCell with React Native as "RCTRedBagMessageCell". It forwards the message
 * and renderErrorButton props to the cell and maps native event names to JS callback props. It
 * also supplies a custom shadow node, which receives the same two props and measures the cell's
 * size natively.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class RedBagMessageCellManager extends SimpleViewManager<RedBagMessageCell> {

    public static final String REACT_CLASS = "RCTRedBagMessageCell";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected RedBagMessageCell createViewInstance(ThemedReactContext reactContext) {
        RedBagMessageCell cell = new RedBagMessageCell(reactContext);
        return cell;
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Keys are native event names and values are the JS props that receive them; topKeyPress
        // is the name used by RedBagKeyPressEvent.
        Map map = MapBuilder.of(
                "topErrorButtonPress", MapBuilder.of("registrationName", "onErrorButtonPress"),
                "topDeleteMessage", MapBuilder.of("registrationName", "onDeleteMessage"),
                "topKeyPress", MapBuilder.of("registrationName", "onKeyPress")
        );
        return map;
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        // The shadow node's measure function sizes the cell from its content, so JS does not have
        // to give it a fixed size.
        return new RedBagMessageCellShadowNode();
    }

    @Override
    public Class getShadowNodeClass() {
        return RedBagMessageCellShadowNode.class;
    }

    @ReactProp(name = "message")
    public void setMessage(RedBagMessageCell cell, ReadableMap message) {
        cell.setMessageMap(message);
    }

    /**
     * With defaultBoolean false, removing the prop in JS resets the cell to showing no error
     * button.
     */
    @ReactProp(name = "renderErrorButton", defaultBoolean = false)
    public void setRenderErrorButton(RedBagMessageCell cell, boolean renderErrorButton) {
        cell.setRenderErrorButton(renderErrorButton);
    }
}
