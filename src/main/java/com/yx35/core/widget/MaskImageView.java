/*
 * Draws the image only inside the mask's shape by compositing two offscreen layers, and falls back
 * to plain ImageView drawing while no mask is set.
 */
package com.yx35.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView whose picture is cut to the shape of a mask drawable (the message bubble).
 */
public class MaskImageView extends ImageView {
    private Drawable maskDrawable;
    /**
     * SRC_IN keeps the image's pixels only where the layer below already has mask pixels, taking
     * the mask's alpha.
     */
    private final Paint layerPaint = new Paint();

    public MaskImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setMaskDrawable(Drawable maskDrawable) {
        this.maskDrawable = maskDrawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskDrawable == null) {
            super.onDraw(canvas);
            return;
        }
        // The outer layer receives the mask, stretched to the full view size. The inner layer,
        // saved with layerPaint, receives the image, and it is merged onto the mask with SRC_IN
        // when restoreToCount pops both layers.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        maskDrawable.setBounds(0, 0, getWidth(), getHeight());
        maskDrawable.draw(canvas);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
