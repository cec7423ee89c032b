/*
 * Keeps a cursor over a level's lessons, or the favorites, and moves it forward and back, skipping
 * VIP lessons and handling the ends of the list with the repeat and shuffle flags. allLessons
 * holds the repository order, and lessons is a working copy that shuffling reorders. Each move
 * changes index first and then calls currentLesson. currentLesson returns the lesson there, hops
 * forward past VIP entries through advance, or hands an out-of-range index to wrapIndex. The flags
 * live in the companion object, so every queue shares them.
 */
package com.cylerix.jconversation.language

import android.content.Context
import com.cylerix.jconversation.data.LessonRepository
import com.cylerix.jconversation.lesson.LessonEntry
import com.cylerix.jconversation.lesson.LessonLevel

class LessonQueue(
        private val context: Context,
        private val level: LessonLevel,
        private var index: Int = 0
) {
    private val allLessons: ArrayList<LessonEntry> = (if (level == LessonLevel.Favorite) {
        LessonRepository.getFavoriteLessons(context)
    } else {
        LessonRepository.getLessons(context, level)
    }) as ArrayList<LessonEntry>
    val lessons = ArrayList<LessonEntry>().apply { addAll(allLessons) }
    /**
     * Handles an index outside the list: a negative index always wraps to the end,
     * an index past the end restarts at the beginning only when repeat is on.
     */
    private fun wrapIndex(): LessonEntry? {
        val position = index
        when {
            position >= 0 && position < lessons.size -> return null
            else -> {
                // Passing an end reshuffles when shuffle is on, even when repeat is off and null
                // is returned.
                if (shuffle) {
                    lessons.shuffle()
                }
                if (position < 0 || repeat) {
                    // With 5 lessons, index -1 becomes 4, and index 5 with repeat on becomes 0.
                    index = (if (position >= 0)
                        0
                    else {
                        index + lessons.size
                    })
                    return currentLesson()
                } else {
                    return null
                }
            }
        }

    }

    @JvmOverloads
    fun currentLesson(force: Boolean = false): LessonEntry? {
        if (lessons.isEmpty())
            return null
        return if (index in 0 until lessons.size)
            // VIP lessons are skipped by moving forward, even when reached through previous(); a
            // forced move stays forced, and a queue of only VIP lessons gives none.
            if (lessons[index].isVip) {
                if (lessons.all { it.isVip }) null else advance(force)
            } else {
                lessons[index]
            }
        else
            wrapIndex()
    }

    /**
     * With 3 lessons at index 2, advance(true) goes to index 0 whatever repeat says. advance()
     * reaches index 3 and gives null unless repeat is on, leaving index at 3.
     */
    fun advance(force:Boolean = false): LessonEntry? {
        index++
        if (force) {
            if (lessons.isNotEmpty() && index>= lessons.size) {
                if (shuffle) {
                    lessons.shuffle()
                }
                index = 0
            }
        }
        return currentLesson(force)
    }

    fun previous(): LessonEntry? {
        index--
        return currentLesson()
    }

    fun reset() {
        index = 0
    }


    fun selectLesson(selectedLesson: LessonEntry): LessonEntry? {
        // An id found nowhere leaves index at 0.
        index = 0
        for (lesson in lessons) {
            if (lesson.id == selectedLesson.id) {
                index = lessons.indexOf(lesson)
                break
            }
        }
        return currentLesson()
    }

    fun refreshOrder() {
        // This is read before reordering, and the call may itself move index past VIP lessons or
        // wrap it, so the lesson kept is the one actually returned.
        val currentLesson = currentLesson()
        if (isShuffleOn(context)) {
            lessons.shuffle()
        } else {
            lessons.clear()
            lessons.addAll(allLessons)
        }

        if(currentLesson != null) {
            index = lessons.indexOf(currentLesson)
        }
    }

    companion object {

        var repeat = false
        var shuffle = false

        fun isRepeatOn(@Suppress("UNUSED_PARAMETER") context: Context) =
            repeat

        fun isShuffleOn(@Suppress("UNUSED_PARAMETER") context: Context) =
            shuffle

        fun toggleRepeat(@Suppress("UNUSED_PARAMETER") context: Context) {
            repeat = !repeat
        }

        fun toggleShuffle(@Suppress("UNUSED_PARAMETER") context: Context) {
            shuffle = !shuffle
        }
    }

}
