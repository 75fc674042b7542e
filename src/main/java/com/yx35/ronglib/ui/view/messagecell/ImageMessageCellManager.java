/*
 * Registers the image cell with React Native as RCTImageMessageCell. Each JS instance gets one
 * ImageMessageCell and an ImageMessageCellShadowNode that sizes it from the message content. The
 * message and renderErrorButton props are applied to the view here, and the shadow node receives
 * the same props for layout.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class ImageMessageCellManager extends SimpleViewManager<ImageMessageCell> {

    public static final String REACT_CLASS = "RCTImageMessageCell";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ImageMessageCell createViewInstance(ThemedReactContext reactContext) {
        ImageMessageCell cell = new ImageMessageCell(reactContext);
        return cell;
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // The top-prefixed native events arrive in JS as the onErrorButtonPress and
        // onDeleteMessage props.
        return MapBuilder.of(
                "topErrorButtonPress", MapBuilder.of("registrationName", "onErrorButtonPress"),
                "topDeleteMessage", MapBuilder.of("registrationName", "onDeleteMessage")
            );
    }

    /**
     * This node is needed so that layout calls its measure function instead of treating the cell
     * as a plain layout node.
     */
    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new ImageMessageCellShadowNode();
    }

    @Override
    public Class getShadowNodeClass() {
        return ImageMessageCellShadowNode.class;
    }

    @ReactProp(name = "message")
    public void setMessage(ImageMessageCell cell, ReadableMap value) {
        // The raw JS map is handed to the cell unchanged.
        cell.setMessageMap(value);
    }

    @ReactProp(defaultBoolean = false, name = "renderErrorButton")
    public void setRenderErrorButton(ImageMessageCell cell, boolean value) {
        cell.setRenderErrorButton(value);
    }
}
