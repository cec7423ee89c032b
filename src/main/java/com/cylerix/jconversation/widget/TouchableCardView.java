/*
 * Tints a card with the primary color while a touch is down and turns it white again on release or
 * cancel, giving a press highlight. Move events leave the color as it is.
 */
package com.cylerix.jconversation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.cylerix.jconversation.R;

public class TouchableCardView extends CardView {

    public TouchableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    this.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                    this.invalidate();
                    break;
                }
            }
        } catch (Exception ignored) {}

        // Passing the event to super after recoloring keeps CardView's own press and click
        // handling and its return value. The switch never consumes an event itself.
        return super.onTouchEvent(event);
    }
}
