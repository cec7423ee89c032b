/*
 * Lesson levels, each with the number it stands for; All is 0 and Favorite is -1, and these
 * numbers follow neither declaration order nor ordinal.
 */
package com.cylerix.jconversation.lesson;

import java.io.Serializable;

public enum LessonLevel implements Serializable {
    Basic(5),
    Elementary(4),
    Intermediate(3),
    PreAdvanced(2),
    Advanced(1),
    Phrase(6),
    Story(7),
    News(8),
    All(0),
    Favorite(-1);

    private final int value;

    private LessonLevel(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
