/*
 * Shows one key of the spelling keyboard as a card and reports its string to the KeyTapListener on
 * each tap. The constructor inflates the layout into this view, fills in the label and wires the
 * click. The view keeps no state beyond the key string and the listener.
 */
package com.cylerix.jconversation.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cylerix.jconversation.R;
import com.cylerix.jconversation.ViewIds;
import com.cylerix.jconversation.listener.KeyTapListener;
import com.cylerix.jconversation.widget.TextViewCustomFont;
import com.cylerix.jconversation.widget.TouchableCardView;

import java.util.HashMap;

public final class SpellingKeyCharacterView extends LinearLayout{
    private final String character;
    private HashMap viewCache;
    private final KeyTapListener listener;

    public SpellingKeyCharacterView(Context context, String character, KeyTapListener listener) {
        super(context);
        this.character = character;
        this.listener = listener;
        // These params are set before the view is added, so a parent that calls addView without
        // params uses these wrap-content ones.
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.layout_spelling_key_character, this);
        ((TextViewCustomFont)this.getView(ViewIds.tv))
                .setText(character + "");
        ((TouchableCardView)this.getView(ViewIds.cardCharacter)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // The character passed to the constructor is captured here, so every tap sends the
                // same string this key was built with.
                listener.onKeyTap(character);
            }
        });
    }

    // Looks up a child view once and caches it by id.
    public View getView(int n) {
        HashMap viewCache;
        if ((viewCache = this.viewCache) == null) {
            this.viewCache = (viewCache = new HashMap());
        }
        View view;
        if ((view = (View)viewCache.get(n)) == null) {
            final View viewById = this.findViewById(n);
            this.viewCache.put(n, viewById);
            view = viewById;
        }
        return view;
    }
}
