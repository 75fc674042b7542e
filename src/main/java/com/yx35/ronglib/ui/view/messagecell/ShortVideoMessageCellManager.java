/*
 * Registers the short-video message cell with React Native as RCTShortVideoMessageCell, creating
 * one ShortVideoMessageCell per JS element and a ShortVideoMessageCellShadowNode for its layout.
 * The message and renderErrorButton props reach both the view, through the setters here, and the
 * shadow node, through its own ReactProp setters, so the view draws at the size the node measured
 * from the same values.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class ShortVideoMessageCellManager extends SimpleViewManager<ShortVideoMessageCell> {
    public static final String REACT_CLASS = "RCTShortVideoMessageCell";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ShortVideoMessageCell createViewInstance(ThemedReactContext reactContext) {
        return new ShortVideoMessageCell(reactContext);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps the native top-prefixed event names to the JS callback props onErrorButtonPress and
        // onDeleteMessage, so events dispatched under these names reach those handlers.
        return MapBuilder.of("topErrorButtonPress", MapBuilder.of("registrationName", "onErrorButtonPress"),
                "topDeleteMessage", MapBuilder.of("registrationName", "onDeleteMessage"));
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new ShortVideoMessageCellShadowNode();
    }

    @Override
    public Class getShadowNodeClass() {
        return ShortVideoMessageCellShadowNode.class;
    }

    @ReactProp(name = "message")
    public void setMessage(ShortVideoMessageCell view, ReadableMap readableMap) {
        view.setMessageMap(readableMap);
    }

    @ReactProp(name = "renderErrorButton", defaultBoolean = false)
    public void setRenderErrorButton(ShortVideoMessageCell view, boolean renderErrorButton) {
        view.setRenderErrorButton(renderErrorButton);
    }
}
