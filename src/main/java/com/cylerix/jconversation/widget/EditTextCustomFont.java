/*
 * Gives an editable text field the app's regular, bold or black font asset, chosen from its
 * declared text style. It reads and writes the typefaces through TextViewCustomFont's companion,
 * so whichever of the two widgets is built first loads each font file and the other reuses it.
 */
package com.cylerix.jconversation.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public final class EditTextCustomFont extends AppCompatEditText {

    public static final Companion companion = new Companion();

    public EditTextCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Make EditText use Custom Font; the typefaces are shared with TextViewCustomFont
        Typeface tmpRegularTypeface = TextViewCustomFont.companion.getRegularTypeface();
        // Null means neither widget has loaded this face yet. Storing it back afterwards lets
        // later instances of either class skip reading the asset.
        if (tmpRegularTypeface == null) {
            tmpRegularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf");
        }
        TextViewCustomFont.companion.setRegularTypeface(tmpRegularTypeface);

        Typeface tmpBoldTypeface = TextViewCustomFont.companion.getBoldTypeface();
        if (tmpBoldTypeface == null) {
            tmpBoldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Bold.ttf");
        }
        TextViewCustomFont.companion.setBoldTypeface(tmpBoldTypeface);

        Typeface tmpBlackTypeface = TextViewCustomFont.companion.getBlackTypeface();
        if (tmpBlackTypeface == null) {
            tmpBlackTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Black.ttf");
        }
        TextViewCustomFont.companion.setBlackTypeface(tmpBlackTypeface);

        try {
            // getTypeface() reflects the textStyle attribute already applied by the super
            // constructor. Bold italic maps to black, bold to bold, and italic, plain or no
            // typeface to regular.
            if (getTypeface() != null && getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
                setTypeface(tmpBlackTypeface);
            } else if (getTypeface() != null && getTypeface().getStyle() == Typeface.BOLD) {
                setTypeface(tmpBoldTypeface);
            } else {
                setTypeface(tmpRegularTypeface);
            }
        } catch (Exception e) {
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
