/*
 * Gives a text view one fixed font loaded from an .otf asset. The font is cached in a static
 * field, so the file is read only on first construction, and the declared text style never changes
 * the face.
 */
package com.cylerix.jconversation.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustomJFont extends AppCompatTextView {

    private static Typeface fsahkioTypeface;

    public static final Companion companion = new Companion();

    public TextViewCustomJFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (fsahkioTypeface == null) {
            fsahkioTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/FSAhkioRegular.otf");
        }

        try {
            setTypeface(fsahkioTypeface);
        } catch (Exception e) {
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
