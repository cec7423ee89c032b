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
    private View contentView;
    private HashMap viewCache;

    public KanjiSentenceView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public KanjiSentenceView(Context context, AttributeSet set, int n) {
        super(context, set, n);
        final View inflate = LayoutInflater.from(context).inflate(R.layout.layout_kanji_sentence_view, (ViewGroup)this);
        this.contentView = inflate;
        // Left to right keeps the word order fixed even under right-to-left locales.
        this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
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

    /**
     * The first flag dims words and the second marks them focused; both are passed unchanged to
     * every KanjiWordView.
     */
    public final void setSentence(String s, boolean b, boolean b2) {
        ((FlexboxLayout)this.getView(ViewIds.layoutSentence)).removeAllViews();
        final ArrayList<String> list = new ArrayList<String>();
        final int length = s.length();
        String s2 = "";
        boolean b3 = false;
        // Text inside braces forms one word ("kanji|reading"); any other character stands alone.
        for (int i = 0; i < length; ++i) {
            if (s.charAt(i) == '{') {
                b3 = true;
            }
            else if (s.charAt(i) == '}') {
                list.add(s2);
                s2 = "";
                b3 = false;
            }
            else if (b3) {
                s2 += s.charAt(i);
            }
            else {
                list.add(String.valueOf(s.charAt(i)));
            }
        }
        for (final String s3 : list) {
            // The part after the first "|" becomes the reading; a token without "|" gets an empty
            // reading.
            final List parts = kotlin.text.StringsKt.split(s3, new String[] { "|" }, false, 0);
            final FlexboxLayout flexboxLayout = (FlexboxLayout)this.getView(ViewIds.layoutSentence);
            final Context context = this.getContext();
            flexboxLayout.addView((View)new KanjiWordView(context, (String)parts.get(0), (parts.size() == 1) ? "" : ((String)parts.get(1)), b, b2));
        }
    }
}
