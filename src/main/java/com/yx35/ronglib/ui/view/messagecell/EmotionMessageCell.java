/*
 * Shows an emotion message as a single image loaded by Fresco inside the inherited content area.
 * processMessage lets the base cell handle the message first. It then creates the image view once
 * and reuses it, and points it at the emotion's link with animations played automatically.
 */
package com.yx35.ronglib.ui.view.messagecell;

import android.net.Uri;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.ReactContext;
import com.yx35.ronglib.core.model.EmotionMessage;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class EmotionMessageCell extends MessageCell {

    private SimpleDraweeView imageView;

    public EmotionMessageCell(ReactContext context) {
        super(context);
    }

    @Override
    protected void processMessage(Message message) {
        super.processMessage(message);

        // The view is created on the first message and kept. A recycled cell then swaps only its
        // controller and hierarchy and does not add another child.
        if (imageView == null) {
            imageView = new SimpleDraweeView(reactContext);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentView.addView(imageView, contentParams);
        }

        MessageContent messageContent = message.getContent();
        EmotionMessage emotion = null;

        if (messageContent instanceof EmotionMessage) {
            emotion = (EmotionMessage) messageContent;
        }

        // Content of any other type leaves the view showing whatever it last loaded.
        if (emotion != null) {
            Uri imgUri = Uri.parse(emotion.getLink());
            ImageRequest imgRequest = ImageRequestBuilder.newBuilderWithSource(imgUri).build();
            // Passing the old controller lets Fresco reuse it rather than allocate a new one. Auto
            // play starts animated images such as GIFs as soon as they load.
            DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imgRequest)
                    .setAutoPlayAnimations(true)
                    .setOldController(imageView.getController())
                    .build();

            // Corners are rounded with a 10 pixel radius, and each new image fades in over 300 ms.
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(getResources())
                            .setRoundingParams(RoundingParams.fromCornersRadius(10f))
                            .setFadeDuration(300);
            GenericDraweeHierarchy hierarchy = builder.build();
            imageView.setHierarchy(hierarchy);
            imageView.setController(mDraweeController);
        }
    }
}
