/*
 * Holds one lesson: id, title, meaning text, audio file name, level and three flags. The id, texts
 * and level are fixed, while favorite and completed can change in place. Equality and hashing
 * cover all eight fields. The audio name is turned either into a local file path through
 * AudioDownloader or into a remote URL.
 */
package com.cylerix.jconversation.lesson;

import android.content.Context;
import android.util.Log;

import com.cylerix.jconversation.prefs.AudioDownloader;

import java.io.Serializable;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LessonEntry implements Serializable {
    private final int id;
    private final String title;
    private final String mean;
    private final String mp3;
    private final int level;
    /**
     * Unlike the other two flags, it has no setter.
     */
    private boolean isVip;
    /**
     * Both this flag and isCompleted take part in equals and hashCode. Changing one after the
     * entry is placed in a hash-based set or map changes its hash there.
     */
    private boolean isFavorited;
    private boolean isCompleted;

    public LessonEntry(int id, String title, String mean, String mp3, int level, boolean isVip, boolean isFavorited, boolean isCompleted) {
        this.id = id;
        this.title = title;
        this.mean = mean;
        this.mp3 = mp3;
        this.level = level;
        this.isVip = isVip;
        this.isFavorited = isFavorited;
        this.isCompleted = isCompleted;
    }

    // Bits 0x40 and 0x80 of the mask default isFavorited and isCompleted to false.
    public LessonEntry(int id, String title, String mean, String mp3, int level, boolean isVip, boolean isFavorited, boolean isCompleted, int mask, DefaultConstructorMarker marker) {
        this(id, title, mean, mp3, level, isVip, (mask & 64) != 0 ? false : isFavorited, (mask & 128) != 0 ? false : isCompleted);
    }

    public final int getId() {
        return this.id;
    }

    public final int getLevel() {
        return this.level;
    }

    public final String getMean() {
        return this.mean;
    }

    public final String getMp3() {
        return this.mp3;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public boolean equals(Object o) {
        // The same object returns true at once. Otherwise every field must match, and a null
        // string equals only null.
        if (this != o) {
            if (o instanceof LessonEntry) {
                LessonEntry other = (LessonEntry) o;
                if (this.id == other.id && Objects.equals(this.title, other.title) && Objects.equals(this.mean, other.mean)
                        && Objects.equals(this.mp3, other.mp3) && this.level == other.level
                        && this.isVip == other.isVip && this.isFavorited == other.isFavorited && this.isCompleted == other.isCompleted) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final boolean isCompleted() {
        return this.isCompleted;
    }

    public final boolean isFavorited() {
        return this.isFavorited;
    }

    public final boolean isVip() {
        return this.isVip;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier chain in field order, where a null string adds 0 and each boolean adds 1
        // or 0, with int overflow wrapping. For example, id 2 with a null title gives (62 + 0) *
        // 31 = 1922 before mean is added.
        int idPart = this.id * 31;
        String title = this.title;
        int titlePart = (idPart + (title != null ? title.hashCode() : 0)) * 31;
        String mean = this.mean;
        int meanPart = (titlePart + (mean != null ? mean.hashCode() : 0)) * 31;
        String mp3 = this.mp3;
        int levelPart = ((meanPart + (mp3 != null ? mp3.hashCode() : 0)) * 31 + this.level) * 31;
        int vip = this.isVip ? 1 : 0;
        int vipPart = (levelPart + vip) * 31;
        int favorited = this.isFavorited ? 1 : 0;
        int favoritedPart = (vipPart + favorited) * 31;
        int completed = this.isCompleted ? 1 : 0;
        return favoritedPart + completed;
    }

    public final String getLocalMp3Path(Context context) {
        AudioDownloader downloader = AudioDownloader.INSTANCE;
        // getAudioPath is called twice, once for this log line and once for the result.
        Log.d("LessonEntry", "localMp3 " + downloader.getAudioPath(context, this.mp3));
        String path = downloader.getAudioPath(context, this.mp3);
        // A null path becomes "", so callers get an empty string, never null, when no local file
        // is known.
        return path == null ? "" : path;
    }

    public final String getMp3Url() {
        // The host comes from the audio.server system property when it is set, otherwise from a
        // built-in default. The mp3 name is appended as the last query parameter.
        return System.getProperty("audio.server", "http://203.0.113.10:3000") + "/api/v1/mobile/static/get/?token=YOUR_API_TOKEN&name="
                + this.mp3;
    }

    public final void setCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public final void setFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    @Override
    public String toString() {
        return "LessonEntry(id=" + this.id + ", title=" + this.title + ", mean=" + this.mean + ", mp3=" + this.mp3 + ", level=" + this.level + ", isVIP=" + this.isVip
                + ", isFavorited=" + this.isFavorited + ", isCompleted=" + this.isCompleted + ")";
    }
}
