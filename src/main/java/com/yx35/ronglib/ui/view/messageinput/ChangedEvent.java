package com.yx35.ronglib.ui.view.messageinput;

/**
 * Change event sent to JS as "topChange", with the same data as SubmitEditingEvent: the text, the
 * input height and the toolbar state.
 */
public class ChangedEvent extends SubmitEditingEvent {

    public ChangedEvent(int viewTag, String text, float height, boolean heightChanged, String toolbarState) {
        super(viewTag, text, height, heightChanged, toolbarState);
    }

    @Override
    public String getEventName() {
        return "topChange";
    }
}
