package com.yx35.ronglib.ui.view.messageinput;

/**
 * Sent to JS as "topVoiceRecordStart" when the voice button is pressed and recording begins.
 */
public class VoiceRecordStartEvent extends TargetEvent {

    public VoiceRecordStartEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return "topVoiceRecordStart";
    }
}
