/*
 * Callback that receives the spelling answer tile view that was clicked.
 */
package com.cylerix.jconversation.listener;

import com.cylerix.jconversation.layout.SpellingAnswerCharacterView;

public interface CharacterTileListener {
    void onAnswerCharacterClick(SpellingAnswerCharacterView view);
}
