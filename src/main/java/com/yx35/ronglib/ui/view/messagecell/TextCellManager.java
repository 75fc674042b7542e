/*
 * Registers the plain text cell as RCTTextCell, creating a TextCell per JS element and a
 * TextCellShadowNode to measure it. Each prop handled here goes to the view, while the shadow node
 * keeps its own copy of the same props, so measuring and drawing use the same text, colour, font,
 * line height and bubble side.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class TextCellManager extends SimpleViewManager<TextCell> {
    public static final String REACT_CLASS = "RCTTextCell";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected TextCell createViewInstance(ThemedReactContext reactContext) {
        return new TextCell(reactContext);
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new TextCellShadowNode();
    }

    @Override
    public Class getShadowNodeClass() {
        return TextCellShadowNode.class;
    }

    @ReactProp(name = "text")
    public void setText(TextCell view, String text) {
        view.setText(text);
    }

    @ReactProp(name = "textColor")
    public void setTextColor(TextCell view, String textColor) {
        view.setTextColor(textColor);
    }

    @ReactProp(name = "font")
    public void setFont(TextCell view, ReadableMap font) {
        view.setFont(font);
    }

    /**
     * The 1.2 default applies when JS omits or resets the prop, and matches the shadow node's
     * default so measured and drawn line spacing agree.
     */
    @ReactProp(name = "lineHeightMultiple", defaultFloat = 1.2f)
    public void setLineHeightMultiple(TextCell view, float lineHeightMultiple) {
        view.setLineHeightMultiple(lineHeightMultiple);
    }

    @ReactProp(name = "isSender", defaultBoolean = false)
    public void setIsSender(TextCell view, boolean isSender) {
        view.setIsSender(isSender);
    }
}
