package com.yx35.ronglib.ui.view.messageinput;

/**
 * Sent to JS as "topVoiceRecordTouchLeave" when the finger slides above the voice button.
 */
public class VoiceRecordTouchLeaveEvent extends TargetEvent {

    public VoiceRecordTouchLeaveEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return "topVoiceRecordTouchLeave";
    }
}
