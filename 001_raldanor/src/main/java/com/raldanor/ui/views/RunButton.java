package com.raldanor.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.raldanor.R;

/**
 * Custom button that you can use for Switch in status
 * Includes loading, on and off states
 */
public class RunButton extends ImageButton {

    public RunButton(Context context) {
        super(context);
        // Starts loading and not clickable until the caller sets the on or off state.
        setPendingState();
    }

    public RunButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPendingState();
    }

    public void setOnState() {
        setImageResource(R.drawable.switch_on);
        setClickable(true);
    }

    public void setOffState() {
        setImageResource(R.drawable.switch_off);
        setClickable(true);
    }

    /**
     * Clicks are disabled while loading so the switch cannot be pressed until a state is known.
     */
    public void setPendingState() {
        setImageResource(R.drawable.switch_loading);
        setClickable(false);
    }
}
