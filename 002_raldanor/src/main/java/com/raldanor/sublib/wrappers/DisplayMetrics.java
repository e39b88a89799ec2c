package com.raldanor.sublib.wrappers;

/**
 * Size and rotation of a display, filled by DisplayManager.
 */
public class DisplayMetrics {
    public int widthPixels;
    public int heightPixels;
    private int rotation;

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
