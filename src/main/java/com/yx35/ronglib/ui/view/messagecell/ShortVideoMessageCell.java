/*
 * Shows a video message as a masked cover image filling the content area, with a 40 dp play icon
 * centred over it. processMessage stores the video URL and the base64 cover string from a
 * ShortVideoMessage. It decodes the cover into a bitmap and applies the sender or receiver mask. A
 * tap reads the same two fields and opens VideoPlayerActivity.
 */
package com.yx35.ronglib.ui.view.messagecell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.PixelUtil;
import com.yx35.core.video.player.VideoPlayerActivity;
import com.yx35.core.widget.MaskImageView;
import com.yx35.ronglib.R;
import com.yx35.ronglib.core.model.ShortVideoMessage;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ShortVideoMessageCell extends MessageCell {
    public ShortVideoMessageCell(ReactContext reactContext) {
        super(reactContext);
        imageView = new MaskImageView(reactContext);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The image is added before the play icon so that the icon draws on top of it.
        contentView.addView(imageView, imageParams);

        ImageView playView = new ImageView(reactContext);
        playView.setImageResource(R.drawable.video_play);

        int playSize = (int) PixelUtil.toPixelFromDIP(40);
        RelativeLayout.LayoutParams playViewParams = new RelativeLayout.LayoutParams(playSize,playSize);
        playViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        contentView.addView(playView, playViewParams);
    }


    private MaskImageView imageView;

    private String videoUrl;
    private String thumbData;

    @Override
    protected void onClickMessage() {
        // A tap does nothing until a non-empty video URL has been processed and an activity can be
        // resolved.
        if (videoUrl != null && !videoUrl.equals("")) {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                intent.putExtra("videoUrl", videoUrl);
                // The cover is passed on as the base64 string, not as the decoded bitmap.
                intent.putExtra("previewData", thumbData);
                intent.putExtra("title","小视频");
                activity.startActivity(intent);
            }
        }
    }

    @Override
    protected void processMessage(Message message) {
        super.processMessage(message);
        MessageContent content = message.getContent();
        ShortVideoMessage shortVideoMessage  = null;
        if (content instanceof ShortVideoMessage) {
            shortVideoMessage = (ShortVideoMessage)content;
        }
        if (shortVideoMessage != null) {
            Drawable mask;
            if (isSender()) {
                mask = ContextCompat.getDrawable(getContext(), R.drawable.sender_text_node);
            } else {
                mask = ContextCompat.getDrawable(getContext(), R.drawable.receiver_text_node);
            }
            videoUrl = shortVideoMessage.getUrl();
            thumbData = shortVideoMessage.getCover();
            // The image and mask are updated only when a cover is present; otherwise the view
            // keeps what it showed before.
            if (thumbData != null && !thumbData.equals("")) {
                // Base64.decode throws IllegalArgumentException if the string is not valid base64.
                final byte[] bytes = Base64.decode(thumbData, Base64.NO_WRAP);
                InputStream is = new ByteArrayInputStream(bytes);
                // BitmapFactory.decodeStream returns null when the bytes are not a decodable
                // image, which leaves the image view empty.
                Bitmap bmp = BitmapFactory.decodeStream(is);
                imageView.setImageBitmap(bmp);
                imageView.setMaskDrawable(mask);
            }
        }
    }

}
