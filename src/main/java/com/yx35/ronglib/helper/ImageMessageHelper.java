/*
 * Works out the pixel size of an image or emotion message and scales it to fit a display box.
 * getMeasureSize tries the cheapest source first. For an ImageMessage it tries width and height
 * stored as JSON in the extra, then decodes the image through Fresco. For an EmotionMessage it
 * tries the message's own width and height, then decodes its link. calculateImageViewSize turns
 * that size into a view size no larger than a limit, keeping the aspect ratio. getImageSize blocks
 * the calling thread for up to about a second while it polls the decode. getImageUrl and
 * getThumbData pick an image source or a thumbnail bitmap from an ImageMessage.
 */
package com.yx35.ronglib.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.yx35.ronglib.core.model.EmotionMessage;

import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import org.json.JSONObject;

public class ImageMessageHelper {
    /**
     * Fallback view edge of 100 dp, converted to pixels once at class load. On a screen of density
     * 2.0 it is 200 px.
     */
    public final static int defaultMaxPxSize = (int) PixelUtil.toPixelFromDIP(100);

    /**
     * Returns null for any other content type, or when no source yields a size.
     */
    public static MeasureSize getMeasureSize(MessageContent messageContent) {
        if (messageContent instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage)messageContent;


            if (imageMessage != null) {
                String imageExtra = imageMessage.getExtra();
                // The size stored in the extra is tried first, because it avoids fetching and
                // decoding the image.
                MeasureSize measureSize = ImageMessageHelper.parseImageExtra(imageExtra);

                if (measureSize != null) {
                    return measureSize;
                }

                // Falls back to decoding the image from the local, remote or thumbnail URI, in
                // that order.
                Uri imgUri = ImageMessageHelper.getImageUrl(imageMessage);
                if (imgUri != null) {

                    measureSize = ImageMessageHelper.getImageSize(imgUri);

                    if (measureSize != null) {
                        return measureSize;
                    }
                }
            }
        } else if (messageContent instanceof EmotionMessage) {
            EmotionMessage emotionMessage = (EmotionMessage)messageContent;

            if (emotionMessage != null) {

                // Both dimensions must be positive. Otherwise the size comes from decoding the
                // link.
                if (emotionMessage.getWidth() > 0 && emotionMessage.getHeight() > 0) {
                    MeasureSize measureSize = new MeasureSize();
                    measureSize.width = emotionMessage.getWidth();
                    measureSize.height = emotionMessage.getHeight();

                    return measureSize;
                } else {
                    Uri imgUri = Uri.parse(emotionMessage.getLink());
                    if (imgUri != null) {
                        MeasureSize measureSize = ImageMessageHelper.getImageSize(imgUri);

                        if (measureSize != null) {
                            return measureSize;
                        }
                    }
                }

            }
        }

        return null;
    }

    /**
     * Expects JSON such as {"width":640,"height":480}, which gives 640x480. isNull is also true
     * when a key is missing, so that side counts as 0. Any side of 0 or less gives null. Malformed
     * JSON or non-integer values are swallowed and also give null.
     */
    public static MeasureSize parseImageExtra(String imageExtra) {
        try {
            if (!TextUtils.isEmpty(imageExtra)) {

                JSONObject jsonObj = new JSONObject(imageExtra);

                int width = (jsonObj.isNull("width")) ? 0 : jsonObj.getInt("width");
                int height = (jsonObj.isNull("height")) ? 0 : jsonObj.getInt("height");

                if (width > 0 && height > 0) {
                    MeasureSize size = new MeasureSize();
                    size.width = width;
                    size.height = height;
                    return size;
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    public static MeasureSize getImageSize(Uri uri) {
        // Asks Fresco's pipeline for a fully decoded image, so the size is the real bitmap size.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        ImageRequest imageRequest = builder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);

        // Wait up to about one second for the decode to finish
        int pos = 0;
        try {
            // Polls every 10 ms for at most 100 rounds. If the decode is still running after that,
            // getResult below is normally null and the method returns null.
            while (!dataSource.isFinished()) {
                if (pos++ >= 100) {
                    break;
                }

                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The finally block closes the data source and the image reference even on early return.
        // The width and height are copied out before the bitmap is released.
        CloseableReference<CloseableImage> imageReference = null;
        try {
            imageReference = dataSource.getResult();
            if (imageReference == null) {
                return null;
            }


            CloseableImage image = imageReference.get();

            // Only static bitmaps report a size. Animated or other image kinds fall through to
            // null.
            if (image != null && (image instanceof CloseableStaticBitmap)) {
                CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;

                int width = closeableStaticBitmap.getWidth();
                int height = closeableStaticBitmap.getHeight();

                MeasureSize measureSize = new MeasureSize();
                measureSize.width = width;
                measureSize.height = height;

                return measureSize;
            }
        } finally {
            dataSource.close();
            if (imageReference != null)
                CloseableReference.closeSafely(imageReference);
        }

        return null;
    }

    /**
     * When no size is known, the result is a defaultMaxPxSize square. maxPxSize is not applied to
     * that fallback.
     */
    public static MeasureSize calculateImageViewSize(MessageContent messageContent, int maxPxSize) {
        // Uses the measured size when one is found. Otherwise it falls back to the default square.
        MeasureSize measureSize = getMeasureSize(messageContent);

        if (measureSize != null) {


            return calculateImageViewSize(measureSize, maxPxSize);
        } else {
            return new MeasureSize(defaultMaxPxSize, defaultMaxPxSize);
        }
    }
    /**
     * Only shrinks, never enlarges. The longer side becomes maxSize and the other side is scaled
     * by the same rate and truncated. For example, 400x300 with a limit of 200 gives a rate of 0.5
     * and a result of 200x150. 300x900 gives a rate of about 0.222 and a result of 66x200. Square
     * images take the width branch.
     */
    public static MeasureSize calculateImageViewSize(MeasureSize size, int maxSize) {

        int width = size.width;
        int height = size.height;

        if (width > maxSize || height > maxSize)
        {
            float rate = 0;
            if (width >= height) {
                rate = (float) maxSize / (float) width;
                width = maxSize;
                height = (int) (height * rate);
            }
            else {
                rate = (float) maxSize / (float) height;
                height = maxSize;
                width = (int) (width * rate);
            }
        }

        MeasureSize measureSize = new MeasureSize();
        measureSize.width = width;
        measureSize.height = height;

        return measureSize;
    }

    /**
     * Prefers the local file, then the remote URI, then the thumbnail URI. It returns null when
     * the message or all three are null.
     */
    public static Uri getImageUrl(ImageMessage m) {
        Uri imgUri = null;
        if (m == null) {
            return imgUri;
        }
        imgUri = m.getLocalUri();
        if (imgUri == null) {
            imgUri = m.getRemoteUri();
            if (imgUri == null) {
                imgUri = m.getThumUri();
            }
        }
        return imgUri;
    }

    /**
     * A base64 thumbnail embedded in the message wins over the thumbnail file. BitmapFactory
     * returns null when the bytes or the file can't be decoded, so the result may be null even if
     * a source exists.
     */
    public static Bitmap getThumbData(ImageMessage m) {
        Bitmap data = null;
        if (m == null) {
            return data;
        }
        String base64 = m.getBase64();
        if (!TextUtils.isEmpty(base64)) {
            byte[] thumbData = Base64.decode(base64, Base64.DEFAULT);
            data = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
            return data;
        }

        Uri thumb = m.getThumUri();
        if (thumb != null) {
            data = BitmapFactory.decodeFile(thumb.getPath());
            return data;
        }

        return data;
    }
}
