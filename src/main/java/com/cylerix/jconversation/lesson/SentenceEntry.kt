/*
 * Builds display text from the romaji markup. Each plain character becomes its own space-separated
 * word, each {…} group adds only the trimmed text before its first '|', and spaces before ？, 。 and
 * ！ are dropped, so "{ko|a}b。" gives "ko b。".
 */
package com.cylerix.jconversation.lesson

import java.io.Serializable

data class SentenceEntry(val id: Int, val romaji: String, val furigana: String, val character: String, val mean: String, val start:Int, val end:Int): Serializable {
    fun formatText() :String {
        var s = ""
        var w = ""
        var add = false
        for (i in romaji.indices) {
            if (romaji[i] == '{') {
                add = true
            } else if (romaji[i] == '}') {
                add = false
                val components = w.split("|")
                val word = components[0]
                s += word.trim() + " "
                w = ""
            } else if (add) {
                w += romaji[i]
            } else {
                s += romaji[i].toString() + " "
            }
        }
        return s.trim().replace(" ？", "？").replace(" 。", "。").replace(" ！", "！")
    }
}
