package com.yx35.ronglib.ui.view.messageinput;

/**
 * Sent to JS as "topVoiceTooShortAlert" when a recording under one second is dropped.
 */
public class VoiceTooShortAlertEvent extends TargetEvent {

    public VoiceTooShortAlertEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return "topVoiceTooShortAlert";
    }
}
