/*
 * Sets a text view's face from three font assets kept in this class's own static fields, apart
 * from TextViewCustomFont's cache, so each file is read once for this class. Plain or italic text
 * gets the medium face rather than regular, bold gets bold and bold italic gets black.
 */
package com.cylerix.jconversation.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustomBoldFont extends AppCompatTextView {

    private static Typeface mediumTypeface, boldTypeface, blackTypeface;

    public static final Companion companion = new Companion();

    public TextViewCustomBoldFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (mediumTypeface == null) {
            mediumTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Medium.ttf");
        }

        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Bold.ttf");
        }

        if (blackTypeface == null) {
            blackTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Black.ttf");
        }

        // The style tested here comes from the textStyle attribute that the super constructor has
        // already applied, so the face follows the XML declaration.
        try {
            if (getTypeface() != null && getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
                setTypeface(blackTypeface);
            } else if (getTypeface() != null && getTypeface().getStyle() == Typeface.BOLD) {
                setTypeface(boldTypeface);
            } else {
                setTypeface(mediumTypeface);
            }
        } catch (Exception e) {
        }
    }
    public static final class Companion {
        private Companion() {
        }
    }
}
