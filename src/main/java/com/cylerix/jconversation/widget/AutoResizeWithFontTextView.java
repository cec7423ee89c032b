/*
 * Extends TextViewCustomFont and turns on uniform auto-sizing with default bounds as soon as it is
 * built, so the text size follows the view's size.
 */
package com.cylerix.jconversation.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.TextViewCompat;

/**
 * TextViewCustomFont whose text shrinks to fit its bounds.
 */
public class AutoResizeWithFontTextView extends TextViewCustomFont {

    public AutoResizeWithFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoSizeTextTypeWithDefaults(TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
