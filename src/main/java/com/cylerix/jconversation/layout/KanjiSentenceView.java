/*
 * Renders a marked-up sentence as a wrapping row of word views. The XML layout is inflated into
 * this view, then setSentence splits the string into tokens and adds one KanjiWordView per token
 * to the flexbox it finds through the getView cache. Each call first removes the words already
 * shown, so the method can be called again to replace the sentence.
 */
package com.cylerix.jconversation.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.cylerix.jconversation.R;
import com.cylerix.jconversation.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class KanjiSentenceView extends LinearLayout {
    /**
     * Holds what inflate returns; because this view is passed as the root, that is this view
     * itself, with the layout attached.
     */
    private View contentView;
    private HashMap viewCache;

    public KanjiSentenceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KanjiSentenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final View inflate = LayoutInflater.from(context).inflate(R.layout.layout_kanji_sentence_view, (ViewGroup)this);
        this.contentView = inflate;
        // Left to right keeps the word order fixed even under right-to-left locales.
        this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    }

    // Looks up a child view once and caches it by id.
    public View getView(int n) {
        HashMap viewCache;
        // The cache is created on first use. A null lookup result is stored but reads back as a
        // miss, so an id that is not present is searched for again on every call.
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

    public final void setSentence(String sentence, boolean dimmed, boolean focused) {
        ((FlexboxLayout)this.getView(ViewIds.layoutSentence)).removeAllViews();
        final ArrayList<String> list = new ArrayList<String>();
        final int length = sentence.length();
        String word = "";
        boolean inBraces = false;
        // Text inside braces forms one word ("kanji|reading"); any other character stands alone.
        for (int i = 0; i < length; ++i) {
            if (sentence.charAt(i) == '{') {
                inBraces = true;
            }
            else if (sentence.charAt(i) == '}') {
                // A closing brace emits whatever is buffered, even an empty string, so a stray "}"
                // adds an empty word. An unclosed "{" at the end leaves its text buffered, and
                // that text is never emitted.
                list.add(word);
                word = "";
                inBraces = false;
            }
            else if (inBraces) {
                word += sentence.charAt(i);
            }
            else {
                list.add(String.valueOf(sentence.charAt(i)));
            }
        }
        for (final String token : list) {
            // A limit of 0 means no limit. Example: "{私|わたし}は" gives the tokens "私|わたし" and "は".
            // The first becomes kanji "私" with reading "わたし"; the second has one part, so its
            // reading is empty. Any parts after the second are ignored.
            final List<String> parts = kotlin.text.StringsKt.split(token, new String[] { "|" }, false, 0);
            final FlexboxLayout flexboxLayout = (FlexboxLayout)this.getView(ViewIds.layoutSentence);
            flexboxLayout.addView(new KanjiWordView(this.getContext(), parts.get(0), (parts.size() == 1) ? "" : parts.get(1), dimmed, focused));
        }
    }
}
