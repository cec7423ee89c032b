/*
 * Implements one answer slot of a spelling exercise: a card that holds the character the learner
 * placed, compares it with the expected one, and shows the result in color. Taps on the card go to
 * the CharacterTileListener unless the slot is locked. The status starts as empty, and
 * updateStatus makes no change once the status equals the locked value. Companion.allCorrect
 * checks a whole row of slots at once.
 */
package com.cylerix.jconversation.layout;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.cylerix.jconversation.R;
import com.cylerix.jconversation.ViewIds;
import com.cylerix.jconversation.listener.CharacterTileListener;
import com.cylerix.jconversation.widget.AutoResizeWithFontTextView;
import com.cylerix.jconversation.widget.TouchableCardView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SpellingAnswerCharacterView extends LinearLayout {
    public static final Companion Companion = new Companion();
    private static final int FILLED_STATUS;
    private static final int EMPTY_STATUS;
    private static final int LOCKED_STATUS;
    private View contentView;
    private final Context context;
    private final String expectedCharacter;
    private final boolean fixedWidth;
    private final CharacterTileListener listener;
    private boolean locked;
    private int status;
    private HashMap viewCache;
    /**
     * Holds the placed character, or null when the slot is blank; hasCharacter and checkAnswer
     * read it.
     */
    private String character;

    static {
        FILLED_STATUS = 1;
        EMPTY_STATUS = 2;
        LOCKED_STATUS = 4;
    }

    public SpellingAnswerCharacterView(Context context, String expectedCharacter, CharacterTileListener listener, boolean fixedWidth) {
        super(context);
        this.context = context;
        this.expectedCharacter = expectedCharacter;
        this.listener = listener;
        this.fixedWidth = fixedWidth;
        this.status = SpellingAnswerCharacterView.Companion.getEmptyStatus();
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // setupView must run before resetView, because resetView reaches the text and card views,
        // which exist only after inflation.
        this.setupView();
        this.resetView();
    }

    private final void resetView() {
        // Mask 2 forces highlight to true, but it has no effect here because filled is false. On a
        // fresh view there is no character yet, so the slot turns grey-100 and the status becomes
        // empty.
        this.updateStatus$default(this, false, false, 2, null);
        ((AutoResizeWithFontTextView)this.getView(ViewIds.tv)).setText((CharSequence)" ");
        ((TouchableCardView)this.getView(ViewIds.cardCharacter)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                handleClick();
            }
        });
    }

    private final void setupView() {
        this.contentView = LayoutInflater.from(this.context).inflate(R.layout.layout_spelling_answer_character, (ViewGroup)this);
        if (this.fixedWidth) {
            final AutoResizeWithFontTextView autoResizeWithFontTextView = (AutoResizeWithFontTextView)this.getView(ViewIds.tv);
            // The layout params are edited in place after inflation, which gives the text a fixed
            // pixel width taken from the dimension resource.
            autoResizeWithFontTextView.getLayoutParams().width = this.getContext().getResources().getDimensionPixelOffset(R.dimen.width_btn_main);
        }
    }

    // Default-argument helper: bit 2 of the mask means "highlight defaults to true".
    public static /* synthetic */ void updateStatus$default(SpellingAnswerCharacterView view, boolean filled, boolean highlight, int mask, Object marker) {
        if ((mask & 0x2) != 0x0) {
            highlight = true;
        }
        view.updateStatus(filled, highlight);
    }

    public final boolean checkAnswer() {
        // areEqual is null-safe, so an empty slot counts as wrong unless the expected character is
        // also null.
        final boolean correct = Intrinsics.areEqual(this.character, this.expectedCharacter);
        ((AutoResizeWithFontTextView)this.getView(ViewIds.tv)).setBackgroundColor(ContextCompat.getColor(this.context, correct ? R.color.md_green_600 : R.color.md_red_900));
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one. After one second the result color is replaced: updateStatus(true, false) sets a
        // grey background, blanks the text and clears the character.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                updateStatus(true, false);
            }
        }, 1000L);
        return correct;
    }

    public final void handleClick() {
        if (this.locked) {
            return;
        }
        // The listener receives this view itself, so it can act on this particular slot.
        this.listener.onAnswerCharacterClick(this);
    }

    public final int getStatus() {
        return this.status;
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

    public final boolean hasCharacter() {
        return this.character != null;
    }

    public final void setCharacter(String character) {
        this.character = character;
        ((AutoResizeWithFontTextView)this.getView(ViewIds.tv)).setText((CharSequence)(this.character + ""));
        ((TouchableCardView)this.getView(ViewIds.cardCharacter)).setCardElevation(3.0f);
        ((AutoResizeWithFontTextView)this.getView(ViewIds.tv)).setBackground(null);
    }

    public final void updateStatus(boolean filled, final boolean highlight) {
        // Once the slot is locked, this method no longer changes its status or its look.
        if (this.status == LOCKED_STATUS) {
            return;
        }
        this.status = (filled ? SpellingAnswerCharacterView.Companion.getFilledStatus() : SpellingAnswerCharacterView.Companion.getEmptyStatus());
        // With filled true, the slot is drawn blank in the primary color or grey, and its
        // character is dropped. With filled false, an existing character is redrawn, and an empty
        // slot is painted grey.
        if (filled) {
            ((AutoResizeWithFontTextView)this.getView(ViewIds.tv)).setBackgroundColor(ContextCompat.getColor(this.context, highlight ? R.color.colorPrimary : R.color.md_grey_100));
            ((AutoResizeWithFontTextView)this.getView(ViewIds.tv)).setText((CharSequence)" ");
            this.character = null;
        }
        else if (this.hasCharacter()) {
            this.setCharacter(this.character);
        }
        else {
            ((AutoResizeWithFontTextView)this.getView(ViewIds.tv)).setBackgroundColor(ContextCompat.getColor(this.context, R.color.md_grey_100));
        }
    }

    public static final class Companion {
        private Companion() {
        }

        // Checks every tile (each shows its own result) and reports whether all were correct.
        public final boolean allCorrect(List<SpellingAnswerCharacterView> list) {
            final Iterator<SpellingAnswerCharacterView> iterator = list.iterator();
            boolean allCorrect = true;
            while (iterator.hasNext()) {
                // checkAnswer is evaluated first, so it runs on every tile even after a miss; with
                // allCorrect first, && would skip coloring the remaining tiles. An empty list
                // returns true.
                allCorrect = (iterator.next().checkAnswer() && allCorrect);
            }
            return allCorrect;
        }

        public final int getEmptyStatus() {
            return EMPTY_STATUS;
        }

        public final int getFilledStatus() {
            return FILLED_STATUS;
        }
    }
}
