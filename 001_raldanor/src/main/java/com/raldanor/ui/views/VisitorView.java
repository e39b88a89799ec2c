/*
 * A TextView whose text is replaced each time a visitor is reported, so it shows only the latest
 * one.
 */
package com.raldanor.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.raldanor.R;
import com.raldanor.net.visitor.BrowserInfo;

/**
 * Shows the latest visitor: its address and its browser.
 */
public class VisitorView extends TextView {

    public VisitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNewVisitor(String address, BrowserInfo browserInfo) {
        // The address and browser name are the format arguments of R.string.visitor.
        setText(getContext().getString(R.string.visitor, address, browserInfo.getName()));
    }
}
