package com.cylerix.jconversation.handler

import com.cylerix.jconversation.lesson.SentenceEntry

/**
 * Told by the sentence adapters when a sentence row is tapped, and when playback moves the
 * highlight to another sentence.
 */
interface PhraseHandler {
    /**
     * Called when the user taps a sentence row.
     */
    fun onSentenceClicked(sentence: SentenceEntry)

    /**
     * Called when playback moves the highlight to another sentence.
     */
    fun onSentenceChanged(sentence: SentenceEntry)
}
