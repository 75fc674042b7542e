/*
 * Shows a voice message as a tappable bubble holding a VoicePlayButton inside the cell's
 * contentView. The bubble fills its parent, and a tap on it calls the button's Action.
 * processMessage sets the bubble background and pins the button to the right for sent messages or
 * to the left for received ones. It then hands the message to the button.
 */
package com.yx35.ronglib.ui.view.messagecell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.PixelUtil;
import com.yx35.ronglib.R;
import com.yx35.ronglib.ui.view.voiceplay.VoicePlayButton;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.VoiceMessage;

public class VoiceMessageCell extends MessageCell {

    private RelativeLayout bubble;
    private VoicePlayButton voicePlayButton;

    /**
     * 45 dip converted to pixels once, when the class loads. The shadow node uses it as the bubble
     * height.
     */
    public static final int VoiceBubblePxSize = (int)PixelUtil.toPixelFromDIP(45);

    public VoiceMessageCell(ReactContext context) {
        super(context);

        bubble = new RelativeLayout(context);
        // Instance field initialisers run after super returns and before the rest of the
        // constructor, so listener is already set here.
        bubble.setOnClickListener(listener);

        RelativeLayout.LayoutParams textBubbleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.addView(bubble, textBubbleParams);

        voicePlayButton = new VoicePlayButton(context);
        bubble.addView(voicePlayButton);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (voicePlayButton != null) {
                voicePlayButton.Action();
            }
        }
    };

    @Override
    protected void processMessage(Message message) {
        super.processMessage(message);

        VoiceMessage voiceMessage = null;
        MessageContent content = message.getContent();
        if (content instanceof VoiceMessage) {
            voiceMessage = (VoiceMessage) content;
        }

        if (voiceMessage != null) {
            // The button was added to a RelativeLayout with no params of its own, so it got
            // RelativeLayout.LayoutParams and this cast holds.
            RelativeLayout.LayoutParams voicePlayParams = (RelativeLayout.LayoutParams)voicePlayButton.getLayoutParams();
            if (this.isSender()) {
                bubble.setBackgroundResource(R.drawable.sender_text_node);
                // A rule value of 0 clears that rule, so the opposite side is removed. A cell that
                // showed the other direction before would otherwise keep both alignments.
                voicePlayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                voicePlayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            } else {
                bubble.setBackgroundResource(R.drawable.receiver_text_node);
                voicePlayParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                voicePlayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            }

            // Runs only when the content really is a VoiceMessage, after the layout rules are set.
            voicePlayButton.update(this.reactContext, message);
        }
    }
}
