/*
 * Robolectric stand-in for Fresco's native bitmap helpers (libimagepipeline), which can't load on
 * the JVM: a postprocessor's copy of the decoded bitmap is done with Java pixel arrays. Test and
 * start class paths only.
 */
package com.facebook.imagepipeline.nativecode;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Bitmaps.class)
public class ShadowBitmaps {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    public static void copyBitmap(Bitmap dest, Bitmap src) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        dest.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
    }
}
