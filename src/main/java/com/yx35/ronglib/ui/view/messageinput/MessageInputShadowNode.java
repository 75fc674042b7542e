/*
 * Measures the message input bar for the layout engine from the toolbar state, which it gets as a
 * string prop. The height is the toolbar's default DIP height, plus a 250 dip panel when emotions
 * or plugins are open, converted to pixels. The width is whatever width the layout engine passes
 * in.
 */
package com.yx35.ronglib.ui.view.messageinput;

import com.facebook.csslayout.CSSMeasureMode;
import com.facebook.csslayout.CSSNodeAPI;
import com.facebook.csslayout.MeasureOutput;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.yx35.ronglib.ui.view.input.InputToolbarView;

public class MessageInputShadowNode extends LayoutShadowNode implements CSSNodeAPI.MeasureFunction {

    private InputToolbarView.State state;

    public MessageInputShadowNode() {
        setMeasureFunction(this);
    }

    @Override
    public long measure(CSSNodeAPI cssNode,
                        float width,
                        CSSMeasureMode widthMode,
                        float height,
                        CSSMeasureMode heightMode) {
        // When the parent already gives a positive height, measuring stops here and 0 is returned.
        if (!Float.isNaN(height) && !(height <= 0)) {
            return 0;
        }

        // If the default height is d dip, the Emotions or Plugins states measure d + 250 dip. This
        // matches the 250 dip panels that MessageInputView shows.
        float toolbarHeight = InputToolbarView.getDefaultDIPHeight();
        if (state == InputToolbarView.State.Emotions) {
            toolbarHeight += 250;
        } else if (state == InputToolbarView.State.Plugins) {
            toolbarHeight += 250;
        }

        float outputWidth = width;
        float outputHeight = PixelUtil.toPixelFromDIP(toolbarHeight);
        return MeasureOutput.make(outputWidth, outputHeight);
    }

    @ReactProp(name = "toolbarState")
    public void setToolbarState(String toolbarState) {
        // "text" and "voice" keep only the toolbar height. Any string that is not listed falls to
        // None.
        switch (toolbarState) {
            case "text":
                state = InputToolbarView.State.Text;
                break;
            case "voice":
                state = InputToolbarView.State.Voice;
                break;
            case "emotions":
                state = InputToolbarView.State.Emotions;
                break;
            case "plugins":
                state = InputToolbarView.State.Plugins;
                break;
            case "none":
            default:
                state = InputToolbarView.State.None;
                break;
        }
    }
}
