/*
 * Registers ShareMessageCell with React Native as "RCTShareMessageCell". It forwards the message
 * and renderErrorButton props to the cell and exposes the delete and error-button events to JS.
 * Unlike the red bag manager, it keeps the default shadow node, so the cell's size comes from JS
 * styles.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class ShareMessageCellManager extends SimpleViewManager<ShareMessageCell> {

    public static final String REACT_CLASS = "RCTShareMessageCell";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected ShareMessageCell createViewInstance(ThemedReactContext reactContext) {
        ShareMessageCell cell = new ShareMessageCell(reactContext);
        return cell;
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // There is no topKeyPress entry because this cell sends no tap event of its own.
        Map map = MapBuilder.of(
                "topErrorButtonPress", MapBuilder.of("registrationName", "onErrorButtonPress"),
                "topDeleteMessage", MapBuilder.of("registrationName", "onDeleteMessage")
        );
        return map;
    }

    @ReactProp(name = "message")
    public void setMessage(ShareMessageCell cell, ReadableMap message) {
        cell.setMessageMap(message);
    }
    @ReactProp(name = "renderErrorButton", defaultBoolean = false)
    public void setRenderErrorButton(ShareMessageCell cell, boolean renderErrorButton) {
        cell.setRenderErrorButton(renderErrorButton);
    }
    @ReactProp(name = "navBarColor")
    public void setNavBarColor(ShareMessageCell view, String navBarColor) {
    }

    @ReactProp(name = "tintColor")
    public void setTintColor(ShareMessageCell view, String tintColor) {
    }
}
