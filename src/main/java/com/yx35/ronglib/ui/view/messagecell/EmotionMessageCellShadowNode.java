/*
 * Computes an emotion cell's layout size from its message content for the CSS layout engine. Each
 * prop setter stores its value and marks the node dirty so that measure runs again. measure
 * converts the content map to message content and asks ImageMessageHelper for an image size
 * bounded by half the available width.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.csslayout.CSSMeasureMode;
import com.facebook.csslayout.CSSNodeAPI;
import com.facebook.csslayout.MeasureOutput;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.yx35.ronglib.Utils;
import com.yx35.ronglib.helper.ImageMessageHelper;
import com.yx35.ronglib.helper.MeasureSize;

import io.rong.imlib.model.MessageContent;

public class EmotionMessageCellShadowNode extends LayoutShadowNode implements CSSNodeAPI.MeasureFunction {

    private ReadableMap messageMap;
    private boolean renderErrorButton;

    public EmotionMessageCellShadowNode() {
        setMeasureFunction(this);
    }

    @Override
    public long measure(CSSNodeAPI node, float width, CSSMeasureMode widthMode, float height, CSSMeasureMode heightMode) {
        long result = 0;

        // Measuring happens only when layout gives no positive height; otherwise 0 is returned.
        // messageMap must already hold a content map by the time measure runs.
        if (Float.isNaN(height) || height <= 0) {
            ReadableMap contentMap = messageMap.getMap("content");
            MessageContent content = Utils.convertToMessageContent(contentMap);
            MeasureSize measureSize;
            float maxSize;
            // The image gets half of the width left after the error button. For example, a width
            // of 300 without the button gives a maxSize of 150.
            if (renderErrorButton) {
                maxSize = (width - MessageCell.renderErrorButtonSize) / 2;
            } else {
                maxSize = width / 2;
            }

            measureSize = ImageMessageHelper.calculateImageViewSize(content, (int)maxSize);
            int viewWidth;
            if (renderErrorButton) {
                viewWidth = measureSize.width + MessageCell.renderErrorButtonSize;
            } else {
                viewWidth = measureSize.width;
            }
            // Height is never less than the error button size, whether or not the button is shown.
            int viewHeight = measureSize.height > MessageCell.renderErrorButtonSize ? measureSize.height : MessageCell.renderErrorButtonSize;

            result = MeasureOutput.make(viewWidth, viewHeight);
        }

        return result;
    }

    @ReactProp(name = "message")
    public void setMessage(ReadableMap message) {
        messageMap = message;
        dirty();
    }

    @ReactProp(defaultBoolean = false, name = "renderErrorButton")
    public void setRenderErrorButton(boolean value) {
        renderErrorButton = value;
        dirty();
    }
}
