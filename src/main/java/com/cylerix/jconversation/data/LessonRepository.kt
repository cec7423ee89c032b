/*
 * Builds lesson and sentence lists from the lessons array in the bundled lessons.json, and joins
 * each lesson with its favourite and completed marks from the mark database and with the purchase
 * flag. The array is parsed once and then kept, and getLessons and getSentences both walk it in
 * stored order. setFavorite and setCompleted write a mark and also set the flag on the given
 * entry, so lists already built show the change.
 */
package com.cylerix.jconversation.data

import android.content.Context
import com.cylerix.jconversation.database.DatabaseKt
import com.cylerix.jconversation.language.LanguagePrefs
import com.cylerix.jconversation.lesson.LessonEntry
import com.cylerix.jconversation.lesson.LessonLevel
import com.cylerix.jconversation.lesson.SentenceEntry
import com.cylerix.jconversation.prefs.AppPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Lessons and sentences from assets/lessons.json, with favourite and completed marks from MarkDatabase
 * and meanings in the chosen language (English when the language has none).
 */
object LessonRepository {
    /**
     * Item type under which lesson ids are stored in the mark database; the two mark kinds are
     * kept apart, so one lesson can be both favourite and completed.
     */
    const val ITEM_TYPE_LESSON = 1
    const val MARK_FAVORITE = 1
    const val MARK_COMPLETED = 2

    @Volatile
    private var data: JSONArray? = null

    /**
     * The asset is read and parsed only while the cache is empty; later calls reuse the same array
     * for the rest of the process.
     */
    private fun lessonsJson(ctx: Context): JSONArray = data ?: JSONObject(
        ctx.assets.open("lessons.json").bufferedReader().use { it.readText() }
    ).getJSONArray("lessons").also { data = it }

    // Typed, so that Kotlin reads LanguagePrefs' static field Companion, not its nested class of that name.
    private val languagePrefs: LanguagePrefs.Companion get() = LanguagePrefs.Companion

    private fun prefix(ctx: Context): String = languagePrefs.getCurrentLanguage(ctx).prefix

    /**
     * A prefix such as "fr_" reads fr_mean; a missing or empty value falls back to en_mean, and to
     * an empty string when that is missing too.
     */
    private fun mean(o: JSONObject, prefix: String): String =
        o.optString(prefix + "mean").ifEmpty { o.optString("en_mean") }

    /** The level's lessons in the data's order; All gives every lesson, Favorite the favourites. */
    @JvmStatic
    fun getLessons(ctx: Context, level: LessonLevel): ArrayList<LessonEntry> {
        val db = DatabaseKt.getMarkDatabase(ctx)
        val favorites = db.getItemIds(ITEM_TYPE_LESSON, MARK_FAVORITE).toSet()
        val completed = db.getItemIds(ITEM_TYPE_LESSON, MARK_COMPLETED).toSet()
        val purchased = AppPreferences.isPurchased(ctx)
        val prefix = prefix(ctx)
        val json = lessonsJson(ctx)
        val lessons = ArrayList<LessonEntry>()
        for (i in 0 until json.length()) {
            val o = json.getJSONObject(i)
            val id = o.getInt("id")
            val lessonLevel = o.getInt("level")
            // Favorite keeps marked lessons whatever their level, All skips the level test, and
            // any other level must equal the lesson's level number.
            if (level == LessonLevel.Favorite && id !in favorites) continue
            if (level != LessonLevel.Favorite && level != LessonLevel.All && lessonLevel != level.value) continue
            // A vip lesson shows as locked only until the purchase is made; a missing vip key
            // counts as not vip.
            lessons.add(LessonEntry(id, o.getString("title"), mean(o, prefix), o.getString("mp3"), lessonLevel,
                o.optBoolean("vip") && !purchased, id in favorites, id in completed))
        }
        return lessons
    }

    @JvmStatic
    fun getFavoriteLessons(ctx: Context): ArrayList<LessonEntry> = getLessons(ctx, LessonLevel.Favorite)

    @JvmStatic
    fun getSentences(ctx: Context, lesson: LessonEntry): ArrayList<SentenceEntry> {
        val prefix = prefix(ctx)
        val json = lessonsJson(ctx)
        val sentences = ArrayList<SentenceEntry>()
        for (i in 0 until json.length()) {
            val o = json.getJSONObject(i)
            // Every lesson with a matching id adds its sentences, so an id with no match gives an
            // empty list.
            if (o.getInt("id") != lesson.id) continue
            val items = o.getJSONArray("sentences")
            for (j in 0 until items.length()) {
                val s = items.getJSONObject(j)
                sentences.add(SentenceEntry(s.getInt("id"), s.getString("romaji"), s.getString("furigana"),
                    s.optString("character"), mean(s, prefix), s.getInt("start"), s.getInt("end")))
            }
        }
        return sentences
    }

    @JvmStatic
    fun setFavorite(ctx: Context, lesson: LessonEntry, favorite: Boolean) {
        DatabaseKt.getMarkDatabase(ctx).upsertMark(lesson.id, ITEM_TYPE_LESSON, MARK_FAVORITE, favorite, 0)
        lesson.setFavorited(favorite)
    }

    @JvmStatic
    fun setCompleted(ctx: Context, lesson: LessonEntry) {
        DatabaseKt.getMarkDatabase(ctx).upsertMark(lesson.id, ITEM_TYPE_LESSON, MARK_COMPLETED, true, 0)
        lesson.setCompleted(true)
    }
}
