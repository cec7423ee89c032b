package com.cylerix.jconversation.prefs

import android.content.Context

/**
 * Display settings of the lesson screen, stored through PrefsHelper; all but romaji are on by default,
 * since the hiragana and romaji lines show the same reading.
 */
class AppSettings {
    companion object {
        /**
         * Renaming a key drops the user's stored choice back to its default.
         */
        private const val KANJI = "show_kanji"
        private const val HIRAGANA = "show_hiragana"
        private const val ROMAJI = "show_romaji"
        private const val MEANING = "show_meaning"
        private const val FURIGANA = "show_furigana"

        /**
         * Every setting defaults to on unless a default is passed.
         */
        private fun get(context: Context, key: String, default: Boolean = true) = PrefsHelper.INSTANCE.getBoolean2(context, key, default)

        private fun put(context: Context, key: String, on: Boolean) = PrefsHelper.INSTANCE.putBoolean(context, key, on)

        fun isKanjiVisible(context: Context) = get(context, KANJI)

        fun isHiraganaVisible(context: Context) = get(context, HIRAGANA)

        /**
         * Only romaji is off by default.
         */
        fun isRomajiVisible(context: Context) = get(context, ROMAJI, false)

        fun isMeaningShown(context: Context) = get(context, MEANING)

        /**
         * On: a sentence shows its furigana text; off: its romaji text.
         */
        fun isFuriganaShown(context: Context) = get(context, FURIGANA)

        fun setKanjiVisible(context: Context, on: Boolean) = put(context, KANJI, on)

        fun setHiraganaVisible(context: Context, on: Boolean) = put(context, HIRAGANA, on)

        fun setRomajiVisible(context: Context, on: Boolean) = put(context, ROMAJI, on)

        fun setMeaningShown(context: Context, on: Boolean) = put(context, MEANING, on)

        fun setFuriganaShown(context: Context, on: Boolean) = put(context, FURIGANA, on)
    }
}
