/*
 * Maps a LessonLevel to its localized title text. The switch picks a string resource for each
 * level, and the given context then resolves it.
 */
package com.cylerix.jconversation.lesson;

import android.content.Context;

import com.cylerix.jconversation.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LevelTitles {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getLevelTitle(Context context, LessonLevel lessonLevel) {
            // PreAdvanced and Advanced keep this starting value, since both break without
            // reassigning, so they share the advanced title.
            int id = R.string.title_advanced;
            switch (lessonLevel) {
                case Elementary:
                    id = R.string.title_elementary;
                    break;
                case Intermediate:
                    id = R.string.title_intermediate;
                    break;
                case PreAdvanced:
                case Advanced:
                    break;
                case All:
                    id = R.string.title_all;
                    break;
                case Favorite:
                    id = R.string.title_favorite_lesson;
                    break;
                case Phrase:
                    id = R.string.title_phrase;
                    break;
                case Story:
                    id = R.string.title_story;
                    break;
                case News:
                    id = R.string.title_news;
                    break;
                // Only Basic reaches this branch, so it gets the basic title. A null level never
                // gets here, because switching on a null enum throws NullPointerException.
                default:
                    id = R.string.title_basic;
                    break;
            }
            String string = context.getString(id);
            return string;
        }
    }

}
