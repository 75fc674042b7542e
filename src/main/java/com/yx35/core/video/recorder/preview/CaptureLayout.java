/*
 * A FrameLayout whose height is derived from its width through a width-to-height ratio. Setting
 * the ratio requests a new layout pass. Measuring then forces both sizes to exact values before
 * the frame measures its children.
 */
package com.yx35.core.video.recorder.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CaptureLayout extends FrameLayout {

    private float viewWHRatio;

    public CaptureLayout(Context context) {
        super(context);
    }

    public CaptureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With a width of 1080 and a ratio of 1.5, the height is 720. The cast drops any fraction.
        int viewHeight = (int) (viewWidth / viewWHRatio);

        // EXACTLY overrides whatever mode the parent gave, so the parent's height spec is never
        // used.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setViewWHRatio(float ratio) {
        viewWHRatio = ratio;
        requestLayout();
    }
}
