package com.cylerix.jconversation.lesson

import com.google.android.gms.ads.nativead.NativeAd

/**
 * A row of the lesson screen: a sentence (viewType 1) or a native ad (viewType 2); the unused field
 * is null.
 */
class ListItem(val viewType: Int, val sentence: SentenceEntry?, val ad: NativeAd?) {
    companion object {
        /**
         * Every wrapped row is viewType 1 with a null ad.
         */
        fun wrapSentences(sentences: ArrayList<SentenceEntry>): ArrayList<ListItem> =
            sentences.mapTo(ArrayList()) { ListItem(1, it, null) }
    }
}
