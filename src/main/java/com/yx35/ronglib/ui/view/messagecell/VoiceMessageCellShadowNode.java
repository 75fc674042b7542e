/*
 * Measures the voice message cell for the layout engine. The width grows with the voice duration
 * up to the available width, and the height is the fixed bubble size. Each prop setter stores its
 * value and calls dirty(), so the next layout pass measures again.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.csslayout.CSSMeasureMode;
import com.facebook.csslayout.CSSNodeAPI;
import com.facebook.csslayout.MeasureOutput;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.yx35.ronglib.Utils;

import io.rong.imlib.model.MessageContent;
import io.rong.message.VoiceMessage;

public class VoiceMessageCellShadowNode extends LayoutShadowNode implements CSSNodeAPI.MeasureFunction {

    private ReadableMap messageMap;
    private boolean renderErrorButton;

    public VoiceMessageCellShadowNode() {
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

        float maxPxSize = width;
        if (renderErrorButton) {
            // Leaves room for the error button beside the bubble.
            maxPxSize = width - MessageCell.renderErrorButtonSize;
        }

        // Content that is not a voice message takes the full width left over.
        float outputWidth = maxPxSize;
        float outputHeight = VoiceMessageCell.VoiceBubblePxSize;

        ReadableMap contentMap = messageMap.getMap("content");
        MessageContent content = Utils.convertToMessageContent(contentMap);

        VoiceMessage voiceMessage = null;
        if (content instanceof VoiceMessage) {
            voiceMessage = (VoiceMessage) content;
        }
        if (voiceMessage != null) {
            // Each second of audio adds 20 dip, with a 70 dip minimum. A 2 s clip gives 40, which
            // is raised to 70, and a 10 s clip gives 200 dip.
            int durationWidth = voiceMessage.getDuration() * 20;
            if (durationWidth < 70) {
                durationWidth = 70;
            }

            // The dip width becomes pixels and is then capped at maxPxSize, so long clips never
            // grow wider than the space left over.
            outputWidth = PixelUtil.toPixelFromDIP(durationWidth);
            if (outputWidth > maxPxSize) {
                outputWidth = maxPxSize;
            }
        }

        return MeasureOutput.make(outputWidth, outputHeight);
    }

    @ReactProp(name = "message")
    public void setMessage(ReadableMap message) {
        messageMap = message;
        dirty();
    }

    @ReactProp(name = "renderErrorButton", defaultBoolean = false)
    public void setRenderErrorButton(boolean renderErrorButton) {
        this.renderErrorButton = renderErrorButton;
        dirty();
    }
}
