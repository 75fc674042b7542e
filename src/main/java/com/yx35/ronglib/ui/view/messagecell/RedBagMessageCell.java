/*
 * Shows a RedBagMessageView in the base cell's content area. processMessage keeps the
 * RedBagMessage content, picks the sender or receiver background and fills the view. A tap then
 * sends a RedBagKeyPressEvent with that content.
 */
package com.yx35.ronglib.ui.view.messagecell;

import com.facebook.react.bridge.ReactContext;
import com.yx35.ronglib.R;
import com.yx35.ronglib.core.model.RedBagMessage;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RedBagMessageCell extends MessageCell {

    private RedBagMessageView redBagMessageView;

    public RedBagMessageCell(ReactContext reactContext) {
        super(reactContext);

        redBagMessageView = new RedBagMessageView(reactContext);
        contentView.addView(redBagMessageView);

    }

    @Override
    protected void onClickMessage() {
        // No event is sent until some red bag content has been processed.
        if (redBagMessage != null){
            mEventDispatcher.dispatchEvent(new RedBagKeyPressEvent(getId(), redBagMessage));
        }
    }

    @Override
    protected void processMessage(Message message) {
        super.processMessage(message);
        MessageContent content = message.getContent();
        if (content instanceof RedBagMessage) {
            redBagMessage = (RedBagMessage)content;
        }
        if (redBagMessage != null) {
            // isSender() reads the message that setMessageMap stored just before calling this
            // method.
            if (isSender()) {
                redBagMessageView.setBackgroundResource(R.drawable.sender_money_node_bg);
            } else {
                redBagMessageView.setBackgroundResource(R.drawable.receiver_money_node_bg);
            }
            redBagMessageView.setRedBagMessage(redBagMessage);
        }
    }

    private RedBagMessage redBagMessage;
}
