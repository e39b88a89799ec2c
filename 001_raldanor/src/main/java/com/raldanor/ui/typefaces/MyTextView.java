package com.raldanor.ui.typefaces;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.raldanor.R;

/**
 * Custom text view that overrides the default font
 *
 * Default font is bold
 *
 * You can use this view in two modes - bold and light. By default is bold; the FontType
 * attribute bold switches it to light when set to false.
 */
@SuppressWarnings("unused")
public class MyTextView extends TextView {
    /**
     * Stays true when the attribute is absent or the one-argument constructor is used, giving the
     * medium weight.
     */
    boolean bold = true;

    public MyTextView(Context context) {
        super(context);
        setFont();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontType);
        // false selects light, and a missing value keeps the current default.
        bold = a.getBoolean(R.styleable.FontType_bold, bold);
        setFont();
        // Recycling returns the array to the shared pool, so it must not be read after this.
        a.recycle();
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontType);
        bold = a.getBoolean(R.styleable.FontType_bold, bold);
        setFont();
        a.recycle();
    }

    @TargetApi(21)
    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontType);
        bold = a.getBoolean(R.styleable.FontType_bold, bold);
        setFont();
        a.recycle();
    }

    /**
     * The bold mode maps to the medium weight.
     */
    private void setFont() {
        FontSetter fontSetter = new FontSetter(getContext());
        if (bold) {
            fontSetter.updateFontToMedium(this);
        } else {
            fontSetter.updateFontToLight(this);
        }
    }
}
