/*
 * Shows one word as up to three stacked texts: the kanji, plus the same reading string in a
 * hiragana view and in a romaji view. Everything is set once, in the constructor. That covers the
 * texts, which reading lines AppSettings lets show, one shared text color, and a blur over the
 * kanji when the kanji setting is off. The colors come from the dimmed and focused flags as they
 * stand at construction.
 */
package com.cylerix.jconversation.layout;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.MaskFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.cylerix.jconversation.R;
import com.cylerix.jconversation.ViewIds;
import com.cylerix.jconversation.prefs.AppSettings;
import com.cylerix.jconversation.widget.TextViewCustomFont;
import com.cylerix.jconversation.widget.TextViewCustomJFont;

import java.util.HashMap;

public final class KanjiWordView extends LinearLayout {
    private View contentView;
    private final boolean dimmed;
    private boolean focused;
    private HashMap viewCache;

    public KanjiWordView(Context context, String kanji, String phonetic, boolean dimmed, boolean focused) {
        super(context);
        this.dimmed = dimmed;
        this.focused = focused;
        final View inflate = LayoutInflater.from(context).inflate(R.layout.layout_kanji_word_view, (ViewGroup)this);
        this.contentView = inflate;
        ((TextViewCustomJFont)this.getView(ViewIds.tvKanji)).setText(kanji);
        ((TextViewCustomJFont)this.getView(ViewIds.tvHiragana)).setText(phonetic);
        ((TextViewCustomFont)this.getView(ViewIds.tvRomaji)).setText(phonetic);
        // GONE, unlike INVISIBLE, frees the space, so a hidden reading line leaves no gap.
        this.getView(ViewIds.tvHiragana).setVisibility(AppSettings.Companion.isHiraganaVisible(context) ? View.VISIBLE : View.GONE);
        this.getView(ViewIds.tvRomaji).setVisibility(AppSettings.Companion.isRomajiVisible(context) ? View.VISIBLE : View.GONE);
        ((TextViewCustomJFont)this.getView(ViewIds.tvKanji)).setTextColor(ContextCompat.getColor(this.getContext(), this.focused ? R.color.md_white_1000 : (dimmed ? R.color.md_grey_600 : R.color.colorPrimary)));
        ((TextViewCustomFont)this.getView(ViewIds.tvRomaji)).setTextColor(ContextCompat.getColor(this.getContext(), this.focused ? R.color.md_white_1000 : (dimmed ? R.color.md_grey_600 : R.color.colorPrimary)));
        ((TextViewCustomJFont)this.getView(ViewIds.tvHiragana)).setTextColor(ContextCompat.getColor(this.getContext(), this.focused ? R.color.md_white_1000 : (dimmed ? R.color.md_grey_600 : R.color.colorPrimary)));
        MaskFilter maskFilter;
        // When kanji are hidden, blur them instead of removing them.
        if (!AppSettings.Companion.isKanjiVisible(context)) {
            ((TextViewCustomJFont)this.getView(ViewIds.tvKanji)).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // The blur radius scales with the font size: a 48 px text size gives a 16 px blur.
            maskFilter = new BlurMaskFilter(((TextViewCustomJFont)this.getView(ViewIds.tvKanji)).getTextSize() / 3, BlurMaskFilter.Blur.NORMAL);
        }
        else {
            // A null filter clears any earlier blur, so visible kanji are drawn sharp.
            maskFilter = null;
        }
        ((TextViewCustomJFont)this.getView(ViewIds.tvKanji)).getPaint().setMaskFilter(maskFilter);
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
     * Stores the flag only; no view is recolored or redrawn here.
     */
    public final void setForcus(boolean focused) {
        this.focused = focused;
    }
}
