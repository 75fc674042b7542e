/*
 * A Fresco postprocessor that shapes an image by a drawable. It clears the destination, paints the
 * mask drawable over its full size, then draws the source scaled to the same size with SRC_IN.
 * Source pixels therefore show only where the mask has paint, and they take the mask's alpha.
 */
package com.yx35.core.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Cuts the decoded bitmap to the shape of a mask drawable (the message bubble).
 */
public class MaskPostprocessor extends BasePostprocessor {
    private final Context context;
    private final int maskRes;

    public MaskPostprocessor(Context context, int maskRes) {
        this.context = context;
        this.maskRes = maskRes;
    }

    @Override
    public String getName() {
        return "MaskPostprocessor";
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        Canvas canvas = new Canvas(dest);
        // Clearing to transparent comes first; any pixels left in dest would otherwise count as
        // part of the mask.
        dest.eraseColor(0);
        Drawable mask = ContextCompat.getDrawable(context, maskRes);
        mask.setBounds(0, 0, dest.getWidth(), dest.getHeight());
        mask.draw(canvas);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A null source rect takes the whole source, stretched to dest's size whatever its aspect
        // ratio.
        canvas.drawBitmap(source, null, new Rect(0, 0, dest.getWidth(), dest.getHeight()), paint);
    }
}
