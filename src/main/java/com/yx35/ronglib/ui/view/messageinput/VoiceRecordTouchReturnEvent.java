package com.yx35.ronglib.ui.view.messageinput;

/**
 * Sent to JS as "topVoiceRecordTouchReturn" when the finger slides back onto the voice button.
 */
public class VoiceRecordTouchReturnEvent extends TargetEvent {

    public VoiceRecordTouchReturnEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return "topVoiceRecordTouchReturn";
    }
}
