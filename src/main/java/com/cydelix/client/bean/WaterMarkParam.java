/*
 * Holds the drawing settings of the screen-share watermark. Only the text comes from the caller;
 * the other values are fixed defaults with no setters.
 */
package com.cydelix.client.bean;

import android.graphics.Color;

/**
 * The watermark laid over a shared screen: the user's name, tiled at an angle in a faint grey.
 */
public class WaterMarkParam {

    private String mark;
    private float textSize = 16f;
    /**
     * An alpha of 0x40 out of 0xFF makes the 0x80 grey about a quarter opaque.
     */
    private int textColor = Color.argb(0x40, 0x80, 0x80, 0x80);
    private float angle = -30f;
    private float colSpace = 120f;
    private float rowSpace = 90f;

    public WaterMarkParam(String userName) {
        this.mark = userName;
    }

    public String getMark() {
        return mark;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getAngle() {
        return angle;
    }

    public float getColSpace() {
        return colSpace;
    }

    public float getRowSpace() {
        return rowSpace;
    }
}
