/*
 * A plain holder for a width and height in floating point, with public fields that default to 0.
 */
package com.yx35.ronglib.helper;

public class MeasureOutSize {

    public float width;
    public float height;
}
