/*
 * Wraps either a lesson or a native ad as one row of a mixed list, told apart by type. Type 1
 * carries a LessonEntry and no ad; type 2 carries a NativeAd and no lesson. The Companion builds
 * such rows from plain lists. Equality compares type, lesson and ad together.
 */
package com.cylerix.jconversation.lesson;

import com.google.android.gms.ads.nativead.NativeAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LessonListItem implements Serializable {
    public static final Companion companion = new Companion(null);
    /**
     * Check type before using lesson or ads, because whichever one the type does not name is null
     * for rows built by the Companion.
     */
    private final int type;
    private final LessonEntry lesson;
    private final NativeAd ads;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Makes one type-2 item per ad in input order; an empty list gives an empty list.
         */
        public final ArrayList<LessonListItem> createAdItems(ArrayList<NativeAd> adsNatives) {
            ArrayList<LessonListItem> items = new ArrayList<>();
            for (NativeAd nativeAd : adsNatives) {
                items.add(new LessonListItem(2, null, nativeAd));
            }
            return items;
        }

        /**
         * Makes one type-1 item per lesson in input order; null entries are wrapped as they are.
         */
        public final ArrayList<LessonListItem> createLessonItems(ArrayList<LessonEntry> lessons) {
            ArrayList<LessonListItem> items = new ArrayList<>();
            for (LessonEntry lessonEntry : lessons) {
                items.add(new LessonListItem(1, lessonEntry, null));
            }
            return items;
        }
    }

    public LessonListItem(int type, LessonEntry lessonEntry, NativeAd nativeAd) {
        this.type = type;
        this.lesson = lessonEntry;
        this.ads = nativeAd;
    }

    public final NativeAd getAds() {
        return this.ads;
    }

    public final LessonEntry getLesson() {
        return this.lesson;
    }

    public final int getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof LessonListItem) {
                LessonListItem other = (LessonListItem) o;
                // Lessons compare through LessonEntry.equals, so two rows holding equal lessons
                // are equal; ads compare by NativeAd's own equals.
                if (this.type == other.type && Objects.equals(this.lesson, other.lesson) && Objects.equals(this.ads, other.ads)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same 31-multiplier scheme as LessonEntry, with null parts adding 0. For
        // example, a type-2 row has typePart 62 and lessonPart 1922 before the ad hash is added.
        int typePart = this.type * 31;
        LessonEntry lesson = this.lesson;
        int lessonPart = (typePart + (lesson != null ? lesson.hashCode() : 0)) * 31;
        NativeAd ads = this.ads;
        return lessonPart + (ads != null ? ads.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "LessonCompoundEntry(type=" + this.type + ", lesson=" + this.lesson + ", ads=" + this.ads + ")";
    }
}
