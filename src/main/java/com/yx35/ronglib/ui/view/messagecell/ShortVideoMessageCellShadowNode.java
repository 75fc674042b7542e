/*
 * Measures a short-video message cell for the layout engine from the message prop alone, without a
 * real view. Setting message or renderErrorButton stores the value and marks the node dirty, which
 * makes the engine call measure again. Measure reads the content map, rebuilds the message content
 * and sizes the cell from its Base64 cover image, falling back to a 4:3 box when there is no
 * usable cover.
 */
package com.yx35.ronglib.ui.view.messagecell;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.facebook.csslayout.CSSMeasureMode;
import com.facebook.csslayout.CSSNodeAPI;
import com.facebook.csslayout.MeasureOutput;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.yx35.ronglib.Utils;
import com.yx35.ronglib.core.model.ShortVideoMessage;
import com.yx35.ronglib.helper.MeasureOutSize;

import io.rong.imlib.model.MessageContent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ShortVideoMessageCellShadowNode extends LayoutShadowNode implements CSSNodeAPI.MeasureFunction {
    private ReadableMap messageMap;
    private boolean renderErrorButton;

    public ShortVideoMessageCellShadowNode() {
        setMeasureFunction(this);
    }

    @Override
    public long measure(CSSNodeAPI cssNodeAPI, float width, CSSMeasureMode widthMode, float height, CSSMeasureMode heightMode) {
        // Only a missing (NaN) or non-positive height is measured; when the engine already gives a
        // height the function returns 0.
        if (Float.isNaN(height) || height <= 0) {
            float maxSize = width;
            // The error button shares the same row, so the cover may only use the width left
            // beside it.
            if (renderErrorButton) {
                maxSize -= MessageCell.renderErrorButtonSize;
            }
            MeasureOutSize measureSize = new MeasureOutSize();
            // Assumes message has been set; the content map is turned into a message content
            // object, and only a ShortVideoMessage gets a cover-based size.
            ReadableMap content = messageMap.getMap("content");
            MessageContent messageContent = Utils.convertToMessageContent(content);
            ShortVideoMessage shortVideoMessage = null;
            if (messageContent instanceof ShortVideoMessage) {
                shortVideoMessage = (ShortVideoMessage) messageContent;
            }
            if (shortVideoMessage != null) {
                String coverBase64 = shortVideoMessage.getCover();
                if (coverBase64 == null || coverBase64.equals("")) {
                    setDefaultSize(measureSize, width, maxSize);
                } else {
                    byte[] decodeCover = Base64.decode(coverBase64, Base64.NO_WRAP);
                    InputStream coverStream = new ByteArrayInputStream(decodeCover);
                    Bitmap coverBitmap = BitmapFactory.decodeStream(coverStream);

                    // A cover string that does not decode to an image gets the same fallback box
                    // as a missing cover.
                    if (coverBitmap == null) {
                        setDefaultSize(measureSize, width, maxSize);
                    } else {
                        int coverWidth = coverBitmap.getWidth();
                        int coverHeight = coverBitmap.getHeight();
                        // Wider covers are scaled down to maxSize with the aspect ratio kept: with
                        // maxSize 300 and a 600x400 cover the factor is 0.5, giving 300x200;
                        // narrower covers keep their pixel size.
                        if (coverWidth > maxSize) {
                            double scaleFactor = (double) maxSize / (double) coverWidth;
                            measureSize.width = maxSize;
                            measureSize.height = (int) (coverHeight * scaleFactor);
                        } else {
                            measureSize.width = coverWidth;
                            measureSize.height = coverHeight;
                        }
                    }
                }
            } else {
                setDefaultSize(measureSize, width, maxSize);
            }
            return MeasureOutput.make(measureSize.width, measureSize.height);
        }
        return 0;
    }

    /**
     * The fallback box is 80 percent of the full width, capped at maxSize, with height three
     * quarters of that width: width 300 gives 240x180, and with maxSize 200 it gives 200x150.
     */
    private void setDefaultSize(MeasureOutSize size, float width, float maxSize) {
        float coverWidth = (float) (width * 0.8);
        if (coverWidth > maxSize) {
            coverWidth = maxSize;
        }
        float coverHeight = (coverWidth / 4) * 3;
        size.width = coverWidth;
        size.height = coverHeight;
    }

    @ReactProp(name = "message")
    public void setMessage(ReadableMap messageMap) {
        this.messageMap = messageMap;
        dirty();
    }

    @ReactProp(name = "renderErrorButton", defaultBoolean = false)
    public void setRenderErrorButton(boolean renderErrorButton) {
        this.renderErrorButton = renderErrorButton;
        dirty();
    }
}
