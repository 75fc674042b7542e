package com.yx35.ronglib.ui.view.messagecell;

import com.yx35.ronglib.ui.view.messageinput.TargetEvent;

/**
 * Sent to JS as "topErrorButtonPress" when the resend button of a failed message is tapped.
 */
public class MessageResendEvent extends TargetEvent {

    public MessageResendEvent(int viewId) {
        super(viewId);
    }

    @Override
    public String getEventName() {
        return "topErrorButtonPress";
    }
}
