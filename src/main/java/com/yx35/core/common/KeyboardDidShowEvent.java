/*
 * Event carrying the keyboard's screen position and size when it appears; the constructor sets
 * these values once.
 */
package com.yx35.core.common;

public class KeyboardDidShowEvent extends BaseEvent {
    private float screenX;
    private float screenY;
    private float width;
    private float height;

    public KeyboardDidShowEvent(float screenX, float screenY, float width, float height) {
        this.screenX = screenX;
        this.screenY = screenY;
        this.width = width;
        this.height = height;
    }
}
