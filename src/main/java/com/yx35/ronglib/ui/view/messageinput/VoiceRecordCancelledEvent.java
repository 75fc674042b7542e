package com.yx35.ronglib.ui.view.messageinput;

/**
 * Sent to JS as "topVoiceRecordCancelled" when the press is released above the voice button.
 */
public class VoiceRecordCancelledEvent extends TargetEvent {

    public VoiceRecordCancelledEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return "topVoiceRecordCancelled";
    }
}
