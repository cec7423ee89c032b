/*
 * Tests the lesson list screen and the data behind it. Screen tests start LessonActivity with a
 * level extra, force the RecyclerView to lay out, and read each bound row back as a short string
 * so that titles, meanings, marks and ad rows can be compared as text. They also check what a VIP
 * row does for an unpaid user: it shows a popup, and the popup leads to a rewarded ad or a
 * purchase. Data tests write marks straight into MarkDatabase and check the update rules for
 * marks, the order of the lessons a level returns, favourites, and the fallback to English
 * meanings.
 */
package com.cylerix.jconversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.jconversation.activity.LessonActivity;
import com.cylerix.jconversation.activity.LessonDetailActivity;
import com.cylerix.jconversation.activity.abs.AbsActivity;
import com.cylerix.jconversation.data.LessonRepository;
import com.cylerix.jconversation.database.DatabaseKt;
import com.cylerix.jconversation.database.MarkDatabase;
import com.cylerix.jconversation.language.LanguagePrefs;
import com.cylerix.jconversation.lesson.Language;
import com.cylerix.jconversation.lesson.LessonEntry;
import com.cylerix.jconversation.lesson.LessonLevel;
import com.google.android.gms.ads.StandInAds;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import billing.BillingProcessor;

public class LessonListTest extends AppTest {
    /**
     * Short aliases for the item type and the two mark kinds that upsertMark, hasMark and
     * getItemIds take.
     */
    private static final int LESSON = LessonRepository.ITEM_TYPE_LESSON;
    private static final int FAV = LessonRepository.MARK_FAVORITE;
    private static final int DONE = LessonRepository.MARK_COMPLETED;

    /** Starts the list as HomeActivity does. */
    private LessonActivity start(LessonLevel level) {
        // The level travels as a serializable "level" extra, the same key the home screen's
        // intents carry.
        Intent intent = new Intent(app, LessonActivity.class).putExtra("level", level);
        LessonActivity list = Robolectric.buildActivity(LessonActivity.class, intent).setup().get();
        // Idles the main looper once so that the lessons loaded during setup are posted to the
        // list.
        waitFor(() -> true);
        return list;
    }

    private View row(LessonActivity list, int position) {
        RecyclerView rcv = list.findViewById(R.id.rcv);
        // Without a measure and layout pass the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null. The 480 by 4000 size is tall enough for
        // every row these tests read.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 480, 4000);
        return rcv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A lesson row as "title/meaning/marks" (C completed, F favourite, V VIP), an ad row as "ad:headline". */
    private String describe(View row) {
        TextView title = row.findViewById(R.id.tvTitle);
        // Ad rows have no tvTitle, so a missing title is what marks a row as an ad.
        if (title == null) {
            return "ad:" + ((TextView) row.findViewById(R.id.ad_headline)).getText();
        }
        // The marks always appear in the order C, F, V. For example, "FV" means favourite and VIP
        // but not completed.
        String marks = (row.findViewById(R.id.ivCompleted).getVisibility() == View.VISIBLE ? "C" : "")
                + (row.findViewById(R.id.ivFavorite).getVisibility() == View.VISIBLE ? "F" : "")
                + (row.findViewById(R.id.ivVip).getVisibility() == View.VISIBLE ? "V" : "");
        return title.getText() + "/" + ((TextView) row.findViewById(R.id.tvMean)).getText() + "/" + marks;
    }

    private static int lessonId(Intent intent) {
        return ((LessonEntry) intent.getSerializableExtra("lesson")).getId();
    }

    private List<Integer> ids(LessonLevel level) {
        // Lesson ids of a level, in the order the repository returns them.
        return LessonRepository.getLessons(app, level).stream().map(LessonEntry::getId).collect(Collectors.toList());
    }

    @Test
    public void basicListShowsItsTitleRowsInOrderWithMarksAndANativeAd() {
        // The marks are written before the screen starts, so the first load already shows lesson 3
        // as completed and lesson 4 as favourite.
        DatabaseKt.getMarkDatabase(app).upsertMark(3, LESSON, DONE, true, 0);
        DatabaseKt.getMarkDatabase(app).upsertMark(4, LESSON, FAV, true, 0);
        // One queued native ad: with Basic's two lessons the adapter ends up holding three items.
        StandInAds.nativeAds.add(new NativeAd("Learn more", "Body", "Install"));
        LessonActivity list = start(LessonLevel.Basic);
        RecyclerView rcv = list.findViewById(R.id.rcv);
        // The ad row arrives after the lessons, so the test waits for the count to reach 3 rather
        // than relying on a single idle.
        waitFor(() -> rcv.getAdapter().getItemCount() == 3);

        assertEquals(app.getString(R.string.title_basic), ((Toolbar) list.findViewById(R.id.toolbar)).getTitle());
        assertEquals("自己紹介/Introducing yourself/C", describe(row(list, 0)));
        assertEquals("ad:Learn more", describe(row(list, 1)));
        // Lesson 4 shows F for the favourite mark set above and V because it is a VIP lesson.
        assertEquals("お国はどちらですか/Where are you from?/FV", describe(row(list, 2)));
    }

    @Test
    public void rowOpensItsLessonButAnUnpaidVipRowShowsThePopup() {
        LessonActivity list = start(LessonLevel.Basic);
        // No ad is queued in this test, so positions 0 and 1 are lessons 3 and 4.
        row(list, 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(LessonDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, lessonId(intent));
        assertEquals(LessonLevel.Basic, intent.getSerializableExtra("level"));

        // Row 1 is VIP lesson 4 and the user has not paid, so the click opens the popup instead of
        // an activity.
        row(list, 1).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // No rewarded ad is loaded, so choosing to watch one only shows the no-ads hint toast.
        popup.findViewById(R.id.tvWatchAds).performClick();
        assertEquals(app.getString(R.string.text_hint_no_ads), ShadowToast.getTextOfLatestToast());
        popup.findViewById(R.id.imgClose).performClick();
        waitFor(() -> true);
        assertFalse(popup.isShowing());
        // Closing the popup starts nothing, so the VIP lesson stays locked.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void watchingARewardedAdOpensTheVipLesson() {
        // With a rewarded ad available, watching it opens lesson 4 and closes the popup.
        StandInAds.rewarded = true;
        LessonActivity list = start(LessonLevel.Basic);
        row(list, 1).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.tvWatchAds).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still read it.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertFalse(popup.isShowing());
        assertEquals(4, lessonId(shadowOf(list).getNextStartedActivity()));
    }

    @Test
    public void afterAPurchaseFromThePopupVipLessonsOpenDirectly() {
        // The grant makes the store report the product as owned, so the popup's purchase button
        // succeeds.
        BillingProcessor.grantForTest(AbsActivity.PRODUCT_ID);
        LessonActivity list = start(LessonLevel.Basic);
        row(list, 1).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.tvPurchase).performClick();
        waitFor(list::isPurchased);
        assertFalse(popup.isShowing());
        // After the purchase the row is redrawn without V, even though lesson 4 is still a VIP
        // lesson.
        assertEquals("お国はどちらですか/Where are you from?/", describe(row(list, 1)));

        row(list, 1).performClick();
        assertEquals(4, lessonId(shadowOf(list).getNextStartedActivity()));
        // The same dialog is still the latest one, so the second click opened the lesson without
        // creating a new popup.
        assertSame(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void marksInsertThenChangeOnlyTheirValueAndOnlySetMarksCount() {
        MarkDatabase db = DatabaseKt.getMarkDatabase(app);
        // A second upsert on the same item, type and mark updates only the value: a single row
        // remains, its value is 0 (false), and its data keeps 5 from the first call rather than 9.
        db.upsertMark(7, LESSON, FAV, true, 5);
        db.upsertMark(7, LESSON, FAV, false, 9);
        try (Cursor c = db.getReadableDatabase().rawQuery("select value, data from Mark where itemId = 7", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
            assertEquals(5, c.getInt(1));
        }
        // A mark stored with a false value does not count as set.
        assertFalse(db.hasMark(7, LESSON, FAV));

        // Only rows whose item type, mark kind and value all match are returned. Item 9 has a
        // different mark kind and item 10 a different type, so the list holds 8 alone.
        db.upsertMark(8, LESSON, FAV, true, 0);
        db.upsertMark(9, LESSON, DONE, true, 0);
        db.upsertMark(10, LESSON + 1, FAV, true, 0);
        assertTrue(db.hasMark(8, LESSON, FAV));
        assertEquals(List.of(8), db.getItemIds(LESSON, FAV));
    }

    @Test
    public void levelsAllAndFavouritesKeepTheDataOrder() {
        List<LessonEntry> all = LessonRepository.getLessons(app, LessonLevel.All);
        // All holds ids 1 to 14 in data order, so all.get(i) is the lesson with id i + 1.
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14), ids(LessonLevel.All));
        assertEquals(List.of(9, 10), ids(LessonLevel.PreAdvanced));
        // Favourites are set on 12, 5 and 6, and then 6 is cleared. The result is [5, 12], which
        // follows data order and not the order the favourites were set in.
        LessonRepository.setFavorite(app, all.get(11), true);
        LessonRepository.setFavorite(app, all.get(4), true);
        LessonRepository.setFavorite(app, all.get(5), true);
        LessonRepository.setFavorite(app, all.get(5), false);
        assertEquals(List.of(5, 12), ids(LessonLevel.Favorite));
    }

    @Test
    public void meaningsComeInTheChosenLanguageElseInEnglish() {
        LanguagePrefs.Companion.saveLanguage(app, Language.Vietnamese);
        // Vietnamese has its own meaning for the first phrase, while Korean has none and falls
        // back to the English text.
        assertEquals("Chào hỏi", LessonRepository.getLessons(app, LessonLevel.Phrase).get(0).getMean());
        LanguagePrefs.Companion.saveLanguage(app, Language.Korean);
        assertEquals("Greetings", LessonRepository.getLessons(app, LessonLevel.Phrase).get(0).getMean());
    }
}
