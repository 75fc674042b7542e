/*
 * Reads an image file's pixel dimensions and MIME type without loading its pixels, and exposes
 * them together with a file Uri for the same path. The constructor does all the work once, using
 * BitmapFactory in bounds-only mode. If the file is missing or can't be decoded, width and height
 * come back as -1 and the MIME type as null.
 */
package com.yx35.ronglib.helper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

public class ImageSizeHelper {
    private final Context context;
    private final String realPath;
    private int maxWidth;
    private int maxHeight;
    private final int quality;
    private final int rotation;
    private Uri imageUri;
    private int width;
    private int height;
    private String mimeType;

    /**
     * Defaults: a 960x960 limit, quality 100 and rotation 0.
     */
    public ImageSizeHelper(Context context, String realPath) throws Exception {
        this(context, realPath, 960, 960, 100, 0);
    }

    public ImageSizeHelper(Context context, String realPath, int maxWidth, int maxHeight, int quality, int rotation) throws Exception {
        this.context = context;
        this.realPath = realPath;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.quality = quality;
        this.rotation = rotation;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the header is read and no bitmap is returned. The
        // result is carried in the options' out fields.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(realPath, options);

        this.width = options.outWidth;
        this.height = options.outHeight;
        this.mimeType = options.outMimeType;

        imageUri = Uri.fromFile(new File(realPath));
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getMimeType() {
        return mimeType;
    }
}
