/*
 * Checks which font family the app's custom views and adapter rows get: each is built under
 * Robolectric, and the family name is read from the shadow of its typeface.
 */
package com.raldanor.ui.typefaces;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FontViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void textIsMediumUnlessMarkedLight() {
        // With no attributes, a text view is expected to be medium; with bold set to "false" it is
        // expected to be light.
        assertEquals("sans-serif-medium", family(new MyTextView(context)));
        assertEquals("sans-serif-light", family(new MyTextView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.bold, "false").build())));
        // The button is expected to use the plain family, not the medium one.
        assertEquals("sans-serif", family(new MyButton(context)));
        MyArrayAdapter<String> adapter = new MyArrayAdapter<>(context, R.layout.text_middle,
                android.R.id.text1, Collections.singletonList("localhost:8080"));
        // With a null convertView, getView has to inflate a row from text_middle, and that row is
        // expected to be light.
        assertEquals("sans-serif-light", family((TextView) adapter.getView(0, null, new FrameLayout(context))));
    }

    private static String family(TextView view) {
        // The Robolectric legacy shadow keeps the description the Typeface was created from, so
        // the family can be read back.
        ShadowLegacyTypeface typeface = Shadow.extract(view.getTypeface());
        return typeface.getFontDescription().getFamilyName();
    }
}
