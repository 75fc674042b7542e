/*
 * Shows an image message through Fresco and, when tapped, opens a full-screen preview of the
 * conversation's image messages. processMessage builds the image view once, then requests each
 * image's URL with a mask postprocessor chosen by whether the current user sent it. The
 * placeholder is the thumbnail, or a spinning progress icon when there is no thumbnail.
 * onClickMessage calls getImageMessages, which chains three asynchronous Rong client calls. It
 * then turns the returned messages into photo paths and starts the preview at the tapped message.
 */
package com.yx35.ronglib.ui.view.messagecell;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.ReactContext;
import com.yx35.core.fresco.MaskPostprocessor;
import com.yx35.ronglib.R;
import com.yx35.ronglib.helper.ImageMessageHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPreview;

public class ImageMessageCell extends MessageCell {

    private SimpleDraweeView imageView;

    public ImageMessageCell(ReactContext context) {
        super(context);
    }

    @Override
    public void processMessage(Message message) {
        super.processMessage(message);

        // The view is created once and reused, so later messages replace only the controller and
        // hierarchy.
        if (imageView == null) {
            imageView = new SimpleDraweeView(reactContext);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentView.addView(imageView, contentParams);
        }

        MessageContent messageContent = message.getContent();
        ImageMessage image = null;

        if (messageContent instanceof ImageMessage) {
            image = (ImageMessage) messageContent;
        }

        if (image != null) {
            // The mask drawable depends on whether this user sent the message. MaskPostprocessor
            // applies it to the decoded image before display.
            int maskRes = isSender() ? R.drawable.sender_text_node : R.drawable.receiver_text_node;

            Uri imgUri = ImageMessageHelper.getImageUrl(image);
            ImageRequest imgRequest = ImageRequestBuilder.newBuilderWithSource(imgUri)
                    .setPostprocessor(new MaskPostprocessor(getContext(), maskRes))
                    .build();
            // Reusing the old controller avoids allocating a new one each time the cell is
            // rebound.
            DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imgRequest)
                    .setOldController(imageView.getController())
                    .build();

            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(getResources())
                            .setRoundingParams(RoundingParams.fromCornersRadius(10f))
                            .setFadeDuration(300);

            // A thumbnail stays visible until the full image arrives. Without a thumbnail, a
            // progress icon rotates once every 5000 ms instead.
            Bitmap thumbBitmap = ImageMessageHelper.getThumbData(image);
            if (thumbBitmap != null) {
                Drawable placeholder = new BitmapDrawable(getResources(), thumbBitmap);
                builder.setPlaceholderImage(placeholder, ScalingUtils.ScaleType.FIT_CENTER);
            } else {
                Drawable autoRotateDrawable = new AutoRotateDrawable(ContextCompat.getDrawable(reactContext, R.drawable.icon_progress_bar), 5000);
                builder.setProgressBarImage(autoRotateDrawable, ScalingUtils.ScaleType.CENTER);
            }

            GenericDraweeHierarchy hierarchy = builder.build();
            imageView.setHierarchy(hierarchy);
            imageView.setController(mDraweeController);
        }
    }

    @Override
    protected void onClickMessage() {
        Message message = getMessage();
        // Asks for up to 100 image messages from this cell's conversation and previews all of
        // them.
        getImageMessages(message.getConversationType(), message.getTargetId(), 100, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                ArrayList<String> photos = new ArrayList<>();
                int currentIndex = 0;
                for (int i = 0; i < messages.size(); i ++) {
                    Message msg = messages.get(i);
                    // Messages are matched by message id. If no id matches, currentIndex stays 0
                    // and the preview opens at the first photo.
                    if (message.getMessageId() == msg.getMessageId()) {
                        currentIndex = i;
                    }

                    // The cast holds because getImageMessages returns only messages queried as
                    // RC:ImgMsg, plus the latest message only when it is an ImageMessage.
                    ImageMessage imgContent = (ImageMessage)msg.getContent();
                    Uri uri = ImageMessageHelper.getImageUrl(imgContent);
                    String scheme = uri.getScheme();
                    if (scheme != null && scheme.equalsIgnoreCase("file")) {
                        photos.add(uri.getPath());
                    } else {
                        photos.add(uri.toString());
                    }
                }

                PhotoPreview.builder()
                        .setShowDeleteButton(false)
                        .setPhotos(photos)
                        .setCurrentItem(currentIndex)
                        .start(getCurrentActivity());
            }

            // Failures are ignored, so a tap that cannot load the history does nothing.
            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });
    }

    /**
     * Fetches the conversation to find its latest message id, then loads up to size history
     * messages of object name RC:ImgMsg from that id. It then fetches the latest message itself
     * and puts it first when it is an image. An error at any step goes straight to
     * callback.onError and ends the chain; success is reported once, from the innermost call.
     */
    public void getImageMessages(Conversation.ConversationType conversationType, final String targetId, final int size, final RongIMClient.ResultCallback<List<Message>> callback) {

        final RongIMClient client = RongIMClient.getInstance();
        client.getConversation(conversationType, targetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                final int latestMessageId = conversation.getLatestMessageId();

                client.getHistoryMessages(conversationType, targetId, "RC:ImgMsg", latestMessageId, size, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(final List<Message> messages) {
                        client.getMessage(latestMessageId, new RongIMClient.ResultCallback<Message>() {
                            @Override
                            public void onSuccess(Message msg) {
                                List<Message> targets = messages;
                                // A null history result becomes an empty list, so the latest
                                // message can still be added.
                                if (messages == null) {
                                    targets = new ArrayList<Message>();
                                }
                                // Prepending can make the list one longer than size, for example
                                // 101 when size is 100.
                                if (msg.getContent() instanceof ImageMessage) {
                                    targets.add(0, msg);
                                }
                                callback.onSuccess(targets);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                                callback.onError(e);
                            }
                        });
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                callback.onError(e);
            }
        });
    }
}
