/*
 * Tests the lesson detail screen and the pieces it is built from. The screen tests open
 * LessonDetailActivity with a lesson and a level. Every media source reports a 6000 ms duration,
 * so advancing the looper clock plays audio and moves the sentence highlight, which is read from
 * the kanji text colour. They cover words and readings, the no-audio hint, moving between lessons,
 * favourites, and the display menu. Direct tests drive the three sentence adapters through a
 * Recorder that logs redraws, inserts and sentence-change reports, and they also cover LessonQueue
 * ordering, sentence markup parsing, and the audio file path.
 */
package com.cylerix.jconversation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.cylerix.jconversation.lesson.LessonLevel.*;

import android.app.Activity;
import android.content.*;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.jconversation.activity.LessonDetailActivity;
import com.cylerix.jconversation.activity.LessonDetailActivity.*;
import com.cylerix.jconversation.adapter.*;
import com.cylerix.jconversation.data.LessonRepository;
import com.cylerix.jconversation.handler.PhraseHandler;
import com.cylerix.jconversation.language.LessonQueue;
import com.cylerix.jconversation.layout.KanjiSentenceView;
import com.cylerix.jconversation.lesson.*;
import com.cylerix.jconversation.prefs.*;
import com.google.android.gms.ads.StandInAds;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.util.*;
import java.util.concurrent.TimeUnit;

public class LessonScreenTest extends AppTest {
    private LessonEntry lesson(int id) {
        // Relies on All holding ids 1 to 14 in order, so index id - 1 is that lesson.
        return LessonRepository.getLessons(app, All).get(id - 1);
    }

    private LessonDetailActivity open(int id, LessonLevel level) {
        // Every media source reports a duration of 6000 ms, which is why a lesson's audio ends
        // 6000 ms after play is pressed.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        Intent intent = new Intent(app, LessonDetailActivity.class).putExtra("lesson", lesson(id)).putExtra("level", level);
        LessonDetailActivity a = Robolectric.buildActivity(LessonDetailActivity.class, intent).setup().get();
        run(50);
        return a;
    }

    private static void run(long ms) {
        // Moves the looper clock forward by ms and runs the tasks that come due; this is how
        // playback time advances in these tests.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String title(Activity a) {
        return text(a.findViewById(R.id.toolbar), R.id.tvTitle);
    }

    private static View row(Activity a, int position) {
        var holder = ((RecyclerView) a.findViewById(R.id.rcv)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private boolean lit(Activity a, int position) {
        // A sentence counts as highlighted when its kanji text is drawn in white.
        return ((TextView) row(a, position).findViewById(R.id.tvKanji)).getCurrentTextColor() == app.getColor(R.color.md_white_1000);
    }

    /**
     * Renders a sentence view's words as kanji, with the reading in parentheses when it is not
     * empty, joined by spaces. For example, 私 with reading わたし becomes "私(わたし)".
     */
    private static String words(View v) {
        ViewGroup flex = v.findViewById(R.id.layoutSentence);
        StringJoiner words = new StringJoiner(" ");
        for (int i = 0; i < flex.getChildCount(); i++) {
            String reading = text(flex.getChildAt(i), R.id.tvHiragana);
            words.add(text(flex.getChildAt(i), R.id.tvKanji) + (reading.isEmpty() ? "" : "(" + reading + ")"));
        }
        return words.toString();
    }

    @Test
    public void showsHeaderWordsReadingsMeaningsAndAds() {
        StandInAds.nativeAds.add(new NativeAd("Learn more", "b", "c"));
        var a = open(3, Basic);
        assertEquals("自己紹介", title(a));
        assertEquals("Introducing yourself", text(a.findViewById(R.id.toolbar), R.id.tvMean));
        assertEquals("は じ め ま し て 。 私(わたし) は 田中(たなか) で す 。", words(row(a, 0).findViewById(R.id.kanji_view_a)));
        assertEquals("Nice to meet you. I am Tanaka.", text(row(a, 0), R.id.text_view_a));
        assertEquals("Nice to meet you. I am Yamada.", text(row(a, 1), R.id.text_view_b));
        ((RecyclerView) a.findViewById(R.id.rcv)).scrollToPosition(3);
        run(50);
        assertEquals("Learn more", text(row(a, 3), R.id.ad_headline));
    }

    @Test
    public void audioLightsItsSentenceAndTapsPlayFromOne() throws Exception {
        var a = open(1, Phrase);
        assertEquals(View.GONE, a.findViewById(R.id.tvNoAudio).getVisibility());
        // Only rows 0 and 1 are bound when the screen opens.
        assertNull(row(a, 2));
        click(a, R.id.btnPlay);
        // At 2500 ms the second sentence is highlighted and the first is not. At 4500 ms it is the
        // third, and row 2 now has a view holder, which lit needs.
        run(2500);
        assertTrue(lit(a, 1) && !lit(a, 0));
        run(2000);
        assertTrue(lit(a, 2));
        // The second press of play comes before the row tap, and tapping row 1 moves the highlight
        // back to that sentence within 200 ms.
        click(a, R.id.btnPlay);
        row(a, 1).performClick();
        run(200);
        assertTrue(lit(a, 1) && !lit(a, 2));

        // Lesson 5 has no audio file yet, so the hint is shown with its message.
        TextView hint = open(5, Elementary).findViewById(R.id.tvNoAudio);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(app.getString(R.string.detail_no_audio), hint.getText().toString());
        // Once elementary_01.mp3 is copied into the audio directory, a new screen for the same
        // lesson finds it and hides the hint.
        Path dir = Files.createDirectories(Path.of(AppPreferences.Companion.getAudioDir(app)));
        Files.copy(Path.of("audio/elementary_01.mp3"), dir.resolve("elementary_01.mp3"));
        assertEquals(View.GONE, open(5, Elementary).findViewById(R.id.tvNoAudio).getVisibility());
    }

    @Test
    public void movesSkipVipAndTheAudioEndMovesOnOrRepeats() {
        var a = open(2, All);
        // From lesson 2 in All, previous goes to 1. Three nexts then reach 5 because VIP lesson 4
        // is skipped: 1, 2, 3, 5.
        click(a, R.id.btnPrevious);
        assertEquals(lesson(1).getTitle(), title(a));
        for (int i = 0; i < 3; i++) click(a, R.id.btnNext);
        assertEquals(lesson(5).getTitle(), title(a));

        var b = open(1, Phrase);
        click(b, R.id.btnPlay);
        // 6100 ms runs past the 6000 ms end, which marks lesson 1 as completed and moves on to
        // lesson 2.
        run(6100);
        assertTrue(lesson(1).isCompleted());
        assertEquals(lesson(2).getTitle(), title(b));
        // Lesson 2 starts playing on its own, and 2400 ms in its second sentence is highlighted.
        run(2400);
        assertTrue(lit(b, 1));
        // With repeat on, the end of the audio restarts lesson 2. 6000 ms later is 2400 ms into
        // the replay, so sentence 1 is highlighted again and sentence 2 is not.
        click(b, R.id.btnRepeat);
        run(6000);
        assertEquals(lesson(2).getTitle(), title(b));
        assertTrue(lit(b, 1) && !lit(b, 2));
    }

    @Test
    public void favouriteTogglesTheSavedMark() {
        var a = open(1, Phrase);
        ImageView star = a.findViewById(R.id.btnFavorite);
        star.performClick();
        // The star click writes the favourite mark at once, so the repository lists lesson 1.
        assertEquals(List.of(1), ids(LessonRepository.getFavoriteLessons(app)));
        // Moving away and back reloads the lesson, and the filled icon shows that the mark was
        // read back from storage.
        click(a, R.id.btnNext);
        click(a, R.id.btnPrevious);
        assertEquals(R.drawable.ic_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(List.of(), ids(LessonRepository.getFavoriteLessons(app)));
    }

    @Test
    public void menuSwitchesSavedDisplaySettingsAndRedraws() {
        var a = open(11, Story);
        for (int id : new int[] {R.id.action_show_kanji, R.id.action_show_hiragana, R.id.action_show_romaji, R.id.action_show_meaning, R.id.action_show_furigana}) {
            // The menu is fetched again for each item, and each action must flip that item's
            // checked state.
            boolean before = menu(a).findItem(id).isChecked();
            menu(a).performIdentifierAction(id, 0);
            run(50);
            assertEquals(!before, menu(a).findItem(id).isChecked());
        }
        View first = row(a, 0);
        // After every item has been toggled, meanings are hidden and each word is followed by its
        // romaji reading.
        assertEquals(View.GONE, first.findViewById(R.id.meaning_text).getVisibility());
        assertTrue(words(first.findViewById(R.id.sentence_text)).startsWith("昔々(mukashi mukashi) 、 ある(aru)"));
    }

    private static Menu menu(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    /** An adapter and its redraws, inserts and reports, in order. */
    private class Recorder extends RecyclerView.AdapterDataObserver implements PhraseHandler {
        /**
         * Events in the order they arrived: "row" plus the position for a redraw, "ad" plus the
         * position for an insert, "told" plus the id for a reported sentence change, and the "t"
         * markers the tests add.
         */
        final List<String> events = new ArrayList<>();
        final RecyclerView.Adapter<?> adapter;

        Recorder(Make m, ArrayList<SentenceEntry> list) {
            adapter = m.make(app, list, this);
            // Registering as a data observer is how redraws and inserts reach the event list.
            adapter.registerAdapterDataObserver(this);
        }

        public void onItemRangeChanged(int p, int n) { events.add("row" + p); }
        public void onItemRangeInserted(int p, int n) { events.add("ad" + p); }
        public void onSentenceClicked(SentenceEntry s) { }
        public void onSentenceChanged(SentenceEntry s) { events.add("told" + s.getId()); }
    }

    interface Make {
        RecyclerView.Adapter<?> make(Context c, ArrayList<SentenceEntry> list, PhraseHandler h);
    }

    private List<Recorder> adapters(ArrayList<SentenceEntry> list) {
        // Builds one Recorder for each of the three adapter types over the same list, so every
        // adapter must produce the same events.
        return List.<Make>of(SentenceAdapter::new, SentenceAdapter2::new, PhraseAdapter::new).stream().map(m -> new Recorder(m, list)).toList();
    }

    private static SentenceEntry sentence(int id, int start, int end) {
        // A sentence with text "A" that is timed from start to end in ms; a 0–0 range leaves it
        // untimed.
        return new SentenceEntry(id, "", "", "A", "", start, end);
    }

    @Test
    public void highlightTakesTheFirstTimedSentenceHoldingTheTime() {
        // Sentence 1 is untimed. At 1000 the start is inclusive, so sentence 2 is taken. At 2000
        // both 2 and 3 hold the time and the first one wins, so nothing changes. At 2001 rows 1
        // and 2 are redrawn and 3 is reported. At 5000 no sentence holds the time, so row 2 is
        // only cleared and nothing is reported.
        ArrayList<SentenceEntry> list = new ArrayList<>(List.of(sentence(1, 0, 0), sentence(2, 1000, 2000), sentence(3, 2000, 3000)));
        for (Recorder r : adapters(list)) {
            for (int t : new int[] {0, 1000, 2000, 2001, 3000, 5000}) {
                r.events.add("t" + t);
                ((HighlightCallbacks) r.adapter).highlightAtTime(t);
            }
            assertEquals(r.adapter.toString(), "t0 t1000 row1 told2 t2000 t2001 row1 row2 told3 t3000 t5000 row2", String.join(" ", r.events));
        }
    }

    @Test
    public void adsGoEverySixRowsAndIndexesCountThemWhenAsked() {
        ArrayList<SentenceEntry> list = new ArrayList<>();
        // Fourteen sentences, all timed 1–2.
        for (int i = 0; i < 14; i++) list.add(sentence(i, 1, 2));
        for (Recorder r : adapters(list)) {
            AdCallbacks c = (AdCallbacks) r.adapter;
            // Three ads go in at positions 6, 12 and 16. Sentences 0 to 5 sit at 0 to 5, 6 to 10
            // at 7 to 11, and 11 to 13 at 13 to 15.
            c.addAds(new ArrayList<>(Collections.nCopies(3, new ListItem(2, null, new NativeAd("h", "b", "c")))));
            for (int i : new int[] {13, 6, 0, 99}) {
                SentenceEntry s = i < 14 ? list.get(i) : sentence(99, 1, 2);
                // With ads counted, sentence 13 is at 15 and sentence 6 at 7; without them they
                // are at 13 and 6. An unknown sentence gives 0 both ways.
                r.events.add(c.indexOfSentence(s, true) + "/" + c.indexOfSentence(s, false));
            }
            assertEquals(r.adapter.toString(), "ad6 ad12 ad16 15/13 7/6 0/0 0/0", String.join(" ", r.events));
        }
    }

    private static List<Integer> ids(List<LessonEntry> lessons) {
        return lessons.stream().map(LessonEntry::getId).toList();
    }

    @Test
    public void queueMovesWrapsRepeatsShufflesAndSkipsVip() {
        // Queue over All starting at index 0. Selecting 3 returns 3, and advancing then returns 5
        // because VIP lesson 4 is skipped.
        LessonQueue q = new LessonQueue(app, All, 0);
        List<Integer> all = ids(q.getLessons());
        assertEquals(3, q.selectLesson(lesson(3)).getId());
        assertEquals(5, q.advance(false).getId());
        // An id not in the queue selects the first lesson, and previous from 1 wraps to 14.
        assertEquals(1, q.selectLesson(new LessonEntry(99, "", "", "", 5, false, false, false)).getId());
        assertEquals(14, q.previous().getId());
        // At the end, an unforced advance returns null while repeat is off; a forced one wraps to
        // 1.
        assertNull(q.advance(false));
        assertEquals(1, q.advance(true).getId());
        // Basic is [3, VIP 4]: a forced move over the VIP lesson at the end wraps to 3.
        assertEquals(3, new LessonQueue(app, Basic, 0).advance(true).getId());
        // With repeat on, even an unforced advance from 14 wraps to 1.
        LessonQueue.Companion.setRepeat(true);
        q.selectLesson(lesson(14));
        assertEquals(1, q.advance(false).getId());
        // Favourites of only VIP lessons give none, with repeat on too.
        LessonRepository.setFavorite(app, lesson(4), true);
        assertNull(new LessonQueue(app, Favorite, 0).currentLesson());

        LessonQueue.Companion.setShuffle(true);
        // refreshOrder reorders the lessons but keeps the current one selected. The order changes
        // while the set of ids stays the same, and turning shuffle off restores data order.
        q.refreshOrder();
        assertEquals(1, q.currentLesson().getId());
        assertNotEquals(all, ids(q.getLessons()));
        assertEquals(all, ids(q.getLessons()).stream().sorted().toList());
        LessonQueue.Companion.setShuffle(false);
        q.refreshOrder();
        assertEquals(all, ids(q.getLessons()));
    }

    @Test
    public void bracedGroupsAndOtherCharactersAreTheWords() {
        // Inside braces the first part is the word. Each character outside braces is a word of its
        // own, so "x{kana|y}z" becomes "x kana z".
        assertEquals("x kana z", new SentenceEntry(1, "x{kana|y}z", "", "", "", 0, 0).formatText());
        assertEquals("元気？ はい！ そう。", new SentenceEntry(1, "{元気|genki}？{はい|hai}！{そう|sou}。", "", "", "", 0, 0).formatText());
        KanjiSentenceView view = new KanjiSentenceView(app, null);
        // The second setSentence replaces the first. A group with three parts shows its first two
        // as word and reading, and "{は}" has an empty reading.
        view.setSentence("x", false, false);
        view.setSentence("{失礼|しつれい|x}し。{は}", false, false);
        assertEquals("失礼(しつれい) し 。 は", words(view));
    }

    @Test
    public void audioIsExtractedFromTheZipAgainWhenPartialElseNull() throws Exception {
        String path = AudioDownloader.INSTANCE.getAudioPath(app, "story_01");
        // The path is the audio directory plus the name with ".mp3".
        assertEquals(AppPreferences.Companion.getAudioDir(app) + "/story_01.mp3", path);
        // After a 10000-byte file is written over it, the next call replaces it with the full
        // 18181-byte file, whose first byte is 0xFF.
        Files.write(Path.of(path), new byte[10000]);
        byte[] mp3 = Files.readAllBytes(Path.of(AudioDownloader.INSTANCE.getAudioPath(app, "story_01")));
        assertEquals(18181, mp3.length);
        assertEquals((byte) 0xFF, mp3[0]);
        // news_01 gives null because the app has no copy of that audio.
        assertNull(AudioDownloader.INSTANCE.getAudioPath(app, "news_01"));
    }
}
