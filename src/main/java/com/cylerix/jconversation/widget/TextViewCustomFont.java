/*
 * Applies the regular, bold or black font asset to a text view according to its declared text
 * style, loading each font once into static fields shared by every instance. The nested companion
 * exposes getters and setters for these fields, so EditTextCustomFont can read and fill the same
 * cache. A face stored through it is used by later constructors here instead of being loaded
 * again.
 */
package com.cylerix.jconversation.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustomFont extends AppCompatTextView {

    /**
     * Each stays null until the first constructor or a companion setter fills it. Because they are
     * static, one filled face serves every later widget of either class.
     */
    private static Typeface regularTypeface, boldTypeface, blackTypeface;

    public static final Companion companion = new Companion();

    public TextViewCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf");
        }

        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Bold.ttf");
        }

        if (blackTypeface == null) {
            blackTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Black.ttf");
        }

        try {
            // For example, textStyle bold italic reports style BOLD_ITALIC (3) and gets the black
            // face. BOLD (1) gets bold, while NORMAL (0) or ITALIC (2) falls through to regular.
            if (getTypeface() != null && getTypeface().getStyle() == Typeface.BOLD_ITALIC) {
                setTypeface(blackTypeface);
            } else if (getTypeface() != null && getTypeface().getStyle() == Typeface.BOLD) {
                setTypeface(boldTypeface);
            } else {
                setTypeface(regularTypeface);
            }
        } catch (Exception e) {
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final Typeface getBlackTypeface() {
            Typeface typeface = TextViewCustomFont.blackTypeface;
            return typeface;
        }

        public final Typeface getBoldTypeface() {
            Typeface typeface = TextViewCustomFont.boldTypeface;
            return typeface;
        }

        public final Typeface getRegularTypeface() {
            Typeface typeface = TextViewCustomFont.regularTypeface;
            return typeface;
        }

        public final void setBlackTypeface(Typeface typeface) {
            TextViewCustomFont.blackTypeface = typeface;
        }

        public final void setBoldTypeface(Typeface typeface) {
            TextViewCustomFont.boldTypeface = typeface;
        }

        public final void setRegularTypeface(Typeface typeface) {
            TextViewCustomFont.regularTypeface = typeface;
        }
    }
}
