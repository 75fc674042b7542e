/*
 * Measures a text cell by building a throwaway TextCellView with the stored props and letting
 * Android measure it. Props only update fields; after each update transaction the cached size is
 * cleared and the node marked dirty, so the next measure call rebuilds the view. Sizes are cached
 * per width, so repeated calls with the same width reuse mWidth and mHeight.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.csslayout.CSSMeasureMode;
import com.facebook.csslayout.CSSNodeAPI;
import com.facebook.csslayout.MeasureOutput;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.view.MeasureUtil;

public class TextCellShadowNode extends LayoutShadowNode implements CSSNodeAPI.MeasureFunction {
    /**
     * Last measured size, valid only while mMeasured is true and the engine asks for the same
     * width as mMeasuredWidth.
     */
    private int mWidth;
    private int mHeight;
    private boolean mMeasured;
    private float mMeasuredWidth;
    private String text;
    private String textColor;
    private ReadableMap font;
    private float lineHeightMultiple;
    private boolean isSender;

    public TextCellShadowNode() {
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
        // Measures only when the height is not yet fixed; otherwise returns 0.
        if (Float.isNaN(height) || height <= 0) {
            // Recomputes when props changed or the width differs from the cached one: a size
            // cached for width 300 is not reused when the engine asks with width 250.
            if (!mMeasured || width != mMeasuredWidth) {
                TextCellView textCellView = new TextCellView(getThemedContext());
                textCellView.setCellText(text);
                textCellView.setTextColor(textColor);
                textCellView.setFont(font);
                textCellView.setLineHeightMultiple(lineHeightMultiple);
                textCellView.setIsSender(isSender);

                // The engine's width and mode become an Android MeasureSpec, so a width bound lets
                // the text wrap onto more lines.
                int widthMeasureSpec = MeasureUtil.getMeasureSpec(width, widthMode);
                int heightMeasureSpec = MeasureUtil.getMeasureSpec(height, heightMode);

                textCellView.measure(widthMeasureSpec, heightMeasureSpec);
                mWidth = textCellView.getMeasuredWidth();
                mHeight = textCellView.getMeasuredHeight();

                mMeasured = true;
                mMeasuredWidth = width;
            }
            return MeasureOutput.make(mWidth, mHeight);
        }
        return 0;
    }

    @ReactProp(name = "text")
    public void setText(String text) {
        this.text = text;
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

    @ReactProp(name = "isSender", defaultBoolean = false)
    public void setIsSender(boolean isSender) {
        this.isSender = isSender;
    }
}
