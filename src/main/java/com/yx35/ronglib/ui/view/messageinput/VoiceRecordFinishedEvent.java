package com.yx35.ronglib.ui.view.messageinput;

/**
 * Sent to JS as "topVoiceRecordFinished" when the voice button is released and recording ends.
 */
public class VoiceRecordFinishedEvent extends TargetEvent {

    public VoiceRecordFinishedEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return "topVoiceRecordFinished";
    }
}
