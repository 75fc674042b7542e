package com.yx35.core.widget;

/**
 * One entry of a PopupView menu: its title and what a tap does.
 */
public class PopItem {
    public interface Listener {
        void onClick();
    }

    private final String title;
    private final Listener listener;

    public PopItem(String title, Listener listener) {
        this.title = title;
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public Listener getListener() {
        return listener;
    }
}
