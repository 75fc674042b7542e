/*
 * Measures a text message cell by converting the message prop into a Message, building a throwaway
 * TextMessageView with the stored style props and measuring it against the available width. Room
 * for the error button is taken off before measuring and added back after, and the height never
 * drops below the button size. Results are cached per width and cleared after each props update
 * transaction.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.csslayout.CSSMeasureMode;
import com.facebook.csslayout.CSSNodeAPI;
import com.facebook.csslayout.MeasureOutput;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.view.MeasureUtil;
import com.yx35.ronglib.Utils;

import io.rong.imlib.model.Message;

public class TextMessageCellShadowNode extends LayoutShadowNode implements CSSNodeAPI.MeasureFunction {
    /**
     * Cached size, reused while mMeasured holds and the requested width equals mMeasuredWidth.
     */
    private int mWidth;
    private int mHeight;
    private boolean mMeasured;
    private float mMeasuredWidth;
    private Message message;
    private String textColor;
    private ReadableMap font;
    private float lineHeightMultiple;
    private boolean renderErrorButton;

    public TextMessageCellShadowNode() {
        setMeasureFunction(this);
    }

    @Override
    public void onAfterUpdateTransaction() {
        super.onAfterUpdateTransaction();
        // New props give a new size, so the cell is measured again.
        mMeasured = false;
        dirty();
    }

    @Override
    public long measure(CSSNodeAPI cssNodeAPI, float width, CSSMeasureMode widthMode, float height, CSSMeasureMode heightMode) {
        // Runs only when the height is not fixed by the engine; otherwise returns 0.
        if (Float.isNaN(height) || height <= 0) {
            if (!mMeasured || width != mMeasuredWidth) {
                TextMessageView textView = new TextMessageView(getThemedContext());
                textView.setMessage(message);
                textView.setTextColor(textColor);
                textView.setFont(font);
                textView.setLineHeightMultiple(lineHeightMultiple);

                // The text may wrap only within the width left beside the error button.
                float maxWidth = renderErrorButton ? width - MessageCell.renderErrorButtonSize : width;
                int widthMeasureSpec = MeasureUtil.getMeasureSpec(maxWidth, widthMode);
                int heightMeasureSpec = MeasureUtil.getMeasureSpec(height, heightMode);

                textView.measure(widthMeasureSpec, heightMeasureSpec);
                int measuredWidth = textView.getMeasuredWidth();
                int measuredHeight = textView.getMeasuredHeight();
                // Adding the button width back makes the size cover text and button together; the
                // max keeps a one-line message at least as tall as the button, whether or not the
                // button is shown.
                if (renderErrorButton) {
                    measuredWidth += MessageCell.renderErrorButtonSize;
                }
                measuredHeight = Math.max(MessageCell.renderErrorButtonSize, measuredHeight);

                mWidth = measuredWidth;
                mHeight = measuredHeight;

                mMeasured = true;
                // The width given by the engine, not maxWidth, is cached, so the next call with
                // that same width hits the cache.
                mMeasuredWidth = width;
            }
            return MeasureOutput.make(mWidth, mHeight);
        }
        return 0;
    }

    @ReactProp(name = "message")
    public void setMessage(ReadableMap readableMap) {
        // The conversion happens when the prop arrives, so measure works on a ready Message.
        this.message = Utils.convertToMessage(readableMap);
    }

    @ReactProp(name = "textColor")
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    @ReactProp(name = "font")
    public void setFont(ReadableMap font) {
        this.font = font;
    }

    @ReactProp(name = "lineHeightMultiple", defaultFloat = 1.2f)
    public void setLineHeightMultiple(float lineHeightMultiple) {
        this.lineHeightMultiple = lineHeightMultiple;
    }

    @ReactProp(name = "renderErrorButton", defaultBoolean = false)
    public void setRenderErrorButton(boolean renderErrorButton) {
        this.renderErrorButton = renderErrorButton;
    }
}
