/*
 * Wraps ArrayAdapter so each row view it creates for the list items gets zero padding and the
 * light font from FontSetter.
 */
package com.raldanor.ui.typefaces;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Set light font to ArrayAdapter
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {

    private FontSetter fontSetter;

    public MyArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        fontSetter = new FontSetter(context);
    }


    @Nonnull
    @Override
    public View getView(int position, View convertView, @Nonnull ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // Only freshly inflated views are styled; a recycled convertView already got this padding
        // and font when first created, so the work is skipped.
        if (convertView == null) {
            TextView textView = (TextView) v;
            textView.setPadding(0, 0, 0, 0);
            fontSetter.updateFontToLight(textView);
        }
        return v;
    }
}
