/*
 * Applies the system sans-serif families in regular, light and medium weights to a given TextView,
 * creating the Typeface on each call; the context is not used.
 */
package com.raldanor.ui.typefaces;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets the app's fonts, taken from the system font families.
 */
public class FontSetter {

    public FontSetter(Context context) {
    }

    public void updateFont(TextView textView) {
        // The weight comes from the family name, while the style stays NORMAL.
        textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }

    public void updateFontToLight(TextView textView) {
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    public void updateFontToMedium(TextView textView) {
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
