/*
 * A Button that applies FontSetter's font at the end of each of its four constructors, so buttons
 * built in code or inflated from layout XML share one typeface.
 */
package com.raldanor.ui.typefaces;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Custom button that overrides the default font
 */
public class MyButton extends Button {
    public MyButton(Context context) {
        super(context);
        setFont();
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont();
    }

    /**
     * The four-argument super constructor exists only from API 21, so callers must use this one
     * only on those versions.
     */
    @TargetApi(21)
    public MyButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setFont();
    }

    private void setFont() {
        FontSetter fontSetter = new FontSetter(getContext());
        fontSetter.updateFont(this);
    }
}
