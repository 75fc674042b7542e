/*
 * Computes a location cell's layout size for the CSS layout engine. measure converts the stored
 * content map to message content. For a location message with a decodable image file, it fits that
 * image's size into the available width; in every other case setDefaultSize gives a 4:3 box. Each
 * prop setter stores its value and marks the node dirty so that layout measures again.
 */
package com.yx35.ronglib.ui.view.messagecell;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.csslayout.CSSMeasureMode;
import com.facebook.csslayout.CSSNodeAPI;
import com.facebook.csslayout.MeasureOutput;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.yx35.ronglib.Utils;
import com.yx35.ronglib.helper.MeasureOutSize;

import io.rong.imlib.model.MessageContent;
import io.rong.message.LocationMessage;

public class LocationMessageCellShadowNode extends LayoutShadowNode implements CSSNodeAPI.MeasureFunction {

    private ReadableMap messageMap;
    private boolean renderErrorButton;

    public LocationMessageCellShadowNode() {
        setMeasureFunction(this);
    }

    @Override
    public long measure(CSSNodeAPI node, float width, CSSMeasureMode widthMode, float height, CSSMeasureMode heightMode) {
        long result = 0;

        // Measuring happens only when layout gives no positive height. messageMap must already
        // hold a content map.
        if (Float.isNaN(height) || height <= 0) {
            float maxSize;
            if (renderErrorButton) {
                maxSize = width - MessageCell.renderErrorButtonSize;
            } else {
                maxSize = width;
            }
            MeasureOutSize measureSize = new MeasureOutSize();

            ReadableMap contentMap = messageMap.getMap("content");
            MessageContent content = Utils.convertToMessageContent(contentMap);
            LocationMessage locationMessage = null;
            if (content instanceof LocationMessage) {
                locationMessage = (LocationMessage) content;
            }

            if (locationMessage != null) {
                Uri imgUri = locationMessage.getImgUri();
                if (imgUri != null) {
                    // The image is decoded from the URI's path, so only a readable local file
                    // yields a size. A failed decode falls back to the default size.
                    Bitmap bitmap = BitmapFactory.decodeFile(imgUri.getPath());
                    if (bitmap != null) {
                        int imgWidth = bitmap.getWidth();
                        int imgHeight = bitmap.getHeight();
                        // Wider images are scaled down to maxSize keeping their aspect ratio:
                        // 600x400 with a maxSize of 300 gives a ratio of 0.5 and a size of
                        // 300x200. Narrower images keep their own size, and here the height is not
                        // raised to the error button size.
                        if (imgWidth > maxSize) {
                            double ratio = (double) maxSize / imgWidth;
                            measureSize.width = maxSize;
                            measureSize.height = (int) (imgHeight * ratio);
                        } else {
                            measureSize.width = imgWidth;
                            measureSize.height = imgHeight;
                        }
                    } else {
                        setDefaultSize(measureSize, width, maxSize);
                    }
                } else {
                    setDefaultSize(measureSize, width, maxSize);
                }
            } else {
                setDefaultSize(measureSize, width, maxSize);
            }

            // The returned width does not include the error button area, even though that area was
            // subtracted from maxSize.
            result = MeasureOutput.make(measureSize.width, measureSize.height);
        }

        return result;
    }

    /**
     * Takes 80% of the width, capped at maxSize, and makes the height three quarters of that. For
     * example, a width of 300 without the button gives 240x180.
     */
    private void setDefaultSize(MeasureOutSize measureSize, float width, float maxSize) {
        float maskWidth = (float) (width * 0.8);
        if (maskWidth > maxSize) {
            maskWidth = maxSize;
        }
        float maskHeight = maskWidth / 4 * 3;
        measureSize.width = maskWidth;
        measureSize.height = maskHeight;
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
