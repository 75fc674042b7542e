/*
 * Registers the location cell with React Native as RCTLocationMessageCell, with a
 * LocationMessageCellShadowNode computing its size. The message and renderErrorButton props go to
 * both the view and the shadow node. navBarColor and tintColor are declared as props, and their
 * setters leave the cell unchanged.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class LocationMessageCellManager extends SimpleViewManager<LocationMessageCell> {

    public static final String REACT_CLASS = "RCTLocationMessageCell";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected LocationMessageCell createViewInstance(ThemedReactContext reactContext) {
        LocationMessageCell cell = new LocationMessageCell(reactContext);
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
     * This node lets layout size the cell through its measure function.
     */
    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new LocationMessageCellShadowNode();
    }

    @Override
    public Class getShadowNodeClass() {
        return LocationMessageCellShadowNode.class;
    }

    @ReactProp(name = "navBarColor")
    public void setNavBarColor(LocationMessageCell cell, String color) {

    }

    @ReactProp(name = "tintColor")
    public void setTintColor(LocationMessageCell cell, String color) {

    }

    @ReactProp(name = "message")
    public void setMessage(LocationMessageCell cell, ReadableMap value) {
        // The raw JS map is passed on to the cell unchanged.
        cell.setMessageMap(value);
    }

    @ReactProp(defaultBoolean = false, name = "renderErrorButton")
    public void setRenderErrorButton(LocationMessageCell cell, boolean value) {
        cell.setRenderErrorButton(value);
    }
}
