/*
 * Tests the settings screen's rows and the download screen against a local AudioServer. serve
 * starts the server on a free port and points the app at it through the "audio.server" system
 * property. stopServer shuts it down after each test. Settings tests read the intents each row
 * starts and check how purchase restore behaves. Download tests wait for each level row to show
 * its downloaded, download or cancel state, then compare the fetched files with the served ones.
 */
package com.cylerix.jconversation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.jconversation.activity.DownloadActivity;
import com.cylerix.jconversation.activity.LanguageActivity;
import com.cylerix.jconversation.activity.SettingActivity;
import com.cylerix.jconversation.activity.abs.AbsActivity;
import com.cylerix.jconversation.language.LanguagePrefs;
import com.cylerix.jconversation.layout.LessonDownloadView;
import com.cylerix.jconversation.lesson.Language;
import com.cylerix.jconversation.lesson.LessonLevel;
import com.cylerix.jconversation.lesson.LevelTitles;
import com.cylerix.jconversation.prefs.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import audioserver.AudioServer;
import billing.BillingProcessor;

public class SettingsDownloadTest extends AppTest {
    /**
     * Set only by serve; tests that never serve leave it null, so stopServer checks for null.
     */
    private AudioServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private void serve(File folder) throws Exception {
        // Port 0 lets the system pick a free port, so getPort is only read once the server has
        // started.
        server = new AudioServer(folder, 0);
        server.start();
        System.setProperty("audio.server", "http://127.0.0.1:" + server.getPort());
    }

    /**
     * Share and mail are wrapped in a chooser; this helper unwraps the intent inside it.
     */
    private Intent chosen(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void settingsRowsDoWhatTheySay() {
        // The language is saved before the screen starts, so it shows the ic_vi flag.
        LanguagePrefs.Companion.saveLanguage(app, Language.Vietnamese);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The version text is the string resource with "@" replaced by "1.0.0".
        assertEquals(app.getString(R.string.text_app_version).replace("@", "1.0.0"),
                ((TextView) settings.findViewById(R.id.tvVersion)).getText().toString());
        assertTrue(((TextView) settings.findViewById(R.id.tvReport)).getText().toString().contains("\n"));
        assertEquals(R.drawable.ic_vi, shadowOf(((ImageView) settings.findViewById(R.id.ivLanguage)).getDrawable()).getCreatedFromResId());

        settings.findViewById(R.id.lnMoreApps).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
        // The shared text ends with this app's store id.
        assertTrue(chosen(settings, R.id.lnShare).getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + app.getPackageName()));
        Intent mail = chosen(settings, R.id.btnSendMail);
        // The feedback mail has exactly one recipient, and its subject starts with "[Feedback]".
        assertArrayEquals(new String[] {"support@studio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[Feedback]"));

        settings.findViewById(R.id.lnDownload).performClick();
        assertEquals(DownloadActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.lnChooseLanguage).performClick();
        Intent language = shadowOf(settings).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), language.getComponent().getClassName());
        // The language screen is told that it was opened from settings.
        assertTrue(language.getBooleanExtra("IS_FROM_SETTING", false));
    }

    @Test
    public void restorePurchaseFindsOnlyAPurchaseTheStoreKnows() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.cdv_restore_purchase).getVisibility());
        // With nothing owned, restore leaves the app unpurchased and the card stays visible.
        settings.findViewById(R.id.lnRestorePurchase).performClick();
        waitFor(() -> true);
        assertFalse(AppPreferences.Companion.isPurchased(app));

        // Once the store owns the product, restore saves the purchase, and a new settings screen
        // hides the restore card.
        BillingProcessor.grantForTest(AbsActivity.PRODUCT_ID);
        settings.findViewById(R.id.lnRestorePurchase).performClick();
        waitFor(() -> AppPreferences.Companion.isPurchased(app));
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.cdv_restore_purchase).getVisibility());
    }

    private LessonDownloadView row(DownloadActivity download, LessonLevel level) {
        LinearLayout rows = download.findViewById(R.id.downloadContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            LessonDownloadView row = (LessonDownloadView) rows.getChildAt(i);
            if (row.getLevel() == level) {
                return row;
            }
        }
        // Fails with the name of the level when no row for it exists.
        throw new AssertionError(level.name());
    }

    private boolean shows(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void downloadFetchesEachMissingAudioFromTheServer() throws Exception {
        // Serves the test "audio" folder, the same files the lesson tests use.
        serve(new File("audio"));
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        LinearLayout rows = download.findViewById(R.id.downloadContainer);
        LessonLevel[] order = {LessonLevel.Phrase, LessonLevel.Basic, LessonLevel.Elementary, LessonLevel.Intermediate,
                LessonLevel.PreAdvanced, LessonLevel.Story, LessonLevel.News};
        // Rows must appear in this order, each titled with its level's title.
        for (int i = 0; i < order.length; i++) {
            assertEquals(LevelTitles.companion.getLevelTitle(app, order[i]),
                    ((TextView) rows.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        LessonDownloadView basic = row(download, LessonLevel.Basic);
        // Basic shows as downloaded without any click.
        waitFor(() -> shows(basic, R.id.ivDownloaded));

        LessonDownloadView elementary = row(download, LessonLevel.Elementary);
        // Elementary lacks its files, so it offers a download. After the click, the saved file
        // must match the served one byte for byte, and the second file must exist too.
        waitFor(() -> shows(elementary, R.id.btnDownloadContainer));
        elementary.findViewById(R.id.btnDownload).performClick();
        waitFor(() -> shows(elementary, R.id.ivDownloaded));
        File dir = new File(AppPreferences.Companion.getAudioDir(app));
        assertArrayEquals(Files.readAllBytes(new File("audio/elementary_01.mp3").toPath()),
                Files.readAllBytes(new File(dir, "elementary_01.mp3").toPath()));
        assertTrue(new File(dir, "elementary_02.mp3").exists());
    }

    @Test
    public void aFailedDownloadLeavesTheRowReadyToTryAgain() throws Exception {
        // An empty folder gives the server nothing to send, so the download fails.
        serve(Files.createTempDirectory("empty").toFile());
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        LessonDownloadView news = row(download, LessonLevel.News);
        waitFor(() -> shows(news, R.id.btnDownloadContainer));
        news.findViewById(R.id.btnDownload).performClick();
        // The cancel button shows at once, before any network work finishes.
        assertTrue(shows(news, R.id.btnCancelContainer));
        // Once downloading ends, the row offers the download again, hides cancel, and leaves no
        // file behind.
        waitFor(() -> !news.getDownloading());
        waitFor(() -> shows(news, R.id.btnDownloadContainer));
        assertFalse(shows(news, R.id.btnCancelContainer));
        assertFalse(new File(AppPreferences.Companion.getAudioDir(app), "news_01.mp3").exists());
    }
}
