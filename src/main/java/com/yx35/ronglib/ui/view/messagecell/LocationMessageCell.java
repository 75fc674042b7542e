/*
 * Shows a location message through a LocationView that the constructor creates once and that is
 * fed each processed message. Tapping the cell opens LocationActivity with the message's latitude
 * and longitude as the lat and lng extras.
 */
package com.yx35.ronglib.ui.view.messagecell;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.ReactContext;
import com.yx35.core.Location.LocationActivity;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.LocationMessage;

public class LocationMessageCell extends MessageCell {

    private LocationView locationView;

    public LocationMessageCell(ReactContext context) {
        super(context);

        // The view is built here rather than on the first message, so processMessage can always
        // forward to it.
        locationView = new LocationView(context);

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.addView(locationView, contentParams);
    }

    @Override
    protected void processMessage(Message message) {
        super.processMessage(message);

        locationView.setMessage(message);
    }

    @Override
    protected void onClickMessage() {
        Activity activity = getCurrentActivity();
        MessageContent content = getMessage().getContent();

        // Nothing happens when there is no current activity or the content is not a location
        // message.
        if (activity != null && content instanceof LocationMessage) {
            LocationMessage locationMessage = (LocationMessage) content;

            Intent intent = new Intent(activity, LocationActivity.class);
            intent.putExtra("lat", locationMessage.getLat());
            intent.putExtra("lng", locationMessage.getLng());
            activity.startActivity(intent);
        }
    }
}
