/*
 * A mutable integer width and height pair used by the image sizing helpers. Its public fields
 * default to 0.
 */
package com.yx35.ronglib.helper;

public class MeasureSize {
    public MeasureSize(){}

    public MeasureSize(int width, int height) {

        this.width = width;
        this.height = height;
    }

    public int width;
    public int height;
}
