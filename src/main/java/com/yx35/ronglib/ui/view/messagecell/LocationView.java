/*
 * Builds a location bubble from three child views: a masked map image filling the view, a pin icon
 * centred on it, and a one-line address strip along the bottom edge. The constructor creates the
 * children once. setMessage then fills them from a LocationMessage. It picks the sender or
 * receiver bubble mask and moves the address strip's side margin according to the message
 * direction. If the message content is not a LocationMessage, the view is left as it was.
 */
package com.yx35.ronglib.ui.view.messagecell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yx35.core.widget.MaskImageView;
import com.yx35.ronglib.R;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.LocationMessage;

public class LocationView extends RelativeLayout {

    private MaskImageView imageView;

    public LocationView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Children are added in drawing order, with the image first, so the address strip and the pin
     * draw on top of the map image.
     */
    private void init(Context context) {
        imageView = new MaskImageView(context);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageView, imageParams);

        addressView = new TextView(context);
        // Padding is given in raw pixels, not dp, so it looks smaller on denser screens.
        addressView.setPadding(8, 8, 8, 8);
        addressView.setTextColor(Color.WHITE);
        addressView.setTextSize(11);
        // Single line with end ellipsis, so a long address is cut to one line ending in "…"
        // instead of making the strip taller.
        addressView.setSingleLine(true);
        addressView.setEllipsize(TextUtils.TruncateAt.END);

        Drawable addressDrawable = ContextCompat.getDrawable(getContext(), R.drawable.location_text_view);
        addressView.setBackground(addressDrawable);

        LayoutParams addressParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addressParams.addRule(ALIGN_PARENT_BOTTOM);

        addView(addressView, addressParams);

        ImageView pinView = new ImageView(context);
        pinView.setImageResource(R.mipmap.fileicon_loc);
        LayoutParams pinParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pinParams.addRule(CENTER_IN_PARENT);
        addView(pinView, pinParams);
    }

    /**
     * A null message counts as received, so only a message with SEND direction gets the sender
     * styling.
     */
    private boolean isSender(Message message) {
        return message != null && message.getMessageDirection() == Message.MessageDirection.SEND;
    }

    public void setMessage(Message message) {
        MessageContent content = message.getContent();
        LocationMessage locationMessage = null;
        if (content instanceof LocationMessage) {
            locationMessage = (LocationMessage) content;
        }

        if (locationMessage != null) {

            boolean isSender = isSender(message);

            Drawable mask;
            if (isSender) {
                mask = ContextCompat.getDrawable(getContext(), R.drawable.sender_text_node);
            } else {
                mask = ContextCompat.getDrawable(getContext(), R.drawable.receiver_text_node);
            }

            Uri imgUri = locationMessage.getImgUri();
            imageView.setImageURI(imgUri);
            imageView.setMaskDrawable(mask);

            // The margin is applied only when the strip's params are RelativeLayout params, which
            // init guarantees by adding the strip with them. Sent messages get 22 px on the right
            // and received ones 22 px on the left.
            ViewGroup.LayoutParams addressParams = addressView.getLayoutParams();
            if (addressParams instanceof LayoutParams) {
                LayoutParams layoutParams = (LayoutParams) addressParams;
                if (isSender) {
                    layoutParams.setMargins(0, 0, 22, 0);
                } else {
                    layoutParams.setMargins(22, 0, 0, 0);
                }
            }

            addressView.setText(locationMessage.getPoi());
        }
    }

    /**
     * Declared after use but assigned in init from the constructor, so it is never null when
     * setMessage runs.
     */
    private TextView addressView;
}
