/*
 * Image view that lays a translucent black filter over its image when a touch goes down and
 * removes it on release or cancel. It then passes every event, clicks included, on to
 * AppCompatImageView.
 */
package com.cylerix.jconversation.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image button that darkens while pressed, as TouchableCardView does for cards.
 */
public class TouchableImageView2 extends AppCompatImageView {

    public TouchableImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // An alpha of 96 out of 255 gives black at about 38 % over the image.
                setColorFilter(Color.argb(96, 0, 0, 0));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                clearColorFilter();
                break;
        }
        return super.onTouchEvent(event);
    }
}
