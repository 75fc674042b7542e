/*
 * Registers the text message cell as RCTTextMessageCell, pairing each TextMessageCell with a
 * TextMessageCellShadowNode that measures it. Props go to the view here, while the shadow node
 * receives the same props through its own setters; the message is handed to the view as a map
 * through setMessageMap, while the shadow node converts it into a Message itself.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class TextMessageCellManager extends SimpleViewManager<TextMessageCell> {
    public static final String REACT_CLASS = "RCTTextMessageCell";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected TextMessageCell createViewInstance(ThemedReactContext reactContext) {
        return new TextMessageCell(reactContext);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Exposes the native event names topErrorButtonPress and topDeleteMessage to JS as the
        // onErrorButtonPress and onDeleteMessage props.
        return MapBuilder.of("topErrorButtonPress", MapBuilder.of("registrationName", "onErrorButtonPress"),
                "topDeleteMessage", MapBuilder.of("registrationName", "onDeleteMessage"));
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new TextMessageCellShadowNode();
    }

    @Override
    public Class getShadowNodeClass() {
        return TextMessageCellShadowNode.class;
    }

    @ReactProp(name = "message")
    public void setMessage(TextMessageCell view, ReadableMap message) {
        view.setMessageMap(message);
    }

    @ReactProp(name = "textColor")
    public void setTextColor(TextMessageCell view, String textColor) {
        view.setTextColor(textColor);
    }

    @ReactProp(name = "font")
    public void setFont(TextMessageCell view, ReadableMap font) {
        view.setFont(font);
    }

    @ReactProp(name = "lineHeightMultiple", defaultFloat = 1.2f)
    public void setLineHeightMultiple(TextMessageCell view, float lineHeightMultiple) {
        view.setLineHeightMultiple(lineHeightMultiple);
    }

    /**
     * The flag changes both the drawn row and the measured width, so it must reach the shadow node
     * as well, which its own renderErrorButton setter does.
     */
    @ReactProp(name = "renderErrorButton", defaultBoolean = false)
    public void setRenderErrorButton(TextMessageCell view, boolean renderErrorButton) {
        view.setRenderErrorButton(renderErrorButton);
    }
}
