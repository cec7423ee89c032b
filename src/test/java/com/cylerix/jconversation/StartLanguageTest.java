/*
 * Robolectric tests of how the app first picks its language: one drives the splash screen to the
 * language list, taps a row and checks the saved choice and the jump to the home screen, and the
 * other two call LanguagePrefs.restoreLanguage directly. restoreLanguage keeps a stored code if
 * there is one; otherwise it derives one from the default Locale and stores it. Each test
 * therefore sets Locale.setDefault before anything reads it.
 */
package com.cylerix.jconversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.jconversation.activity.HomeActivity;
import com.cylerix.jconversation.activity.LanguageActivity;
import com.cylerix.jconversation.activity.SplashActivity;
import com.cylerix.jconversation.language.LanguagePrefs;
import com.cylerix.jconversation.lesson.Language;
import com.cylerix.jconversation.prefs.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Locale;

public class StartLanguageTest extends AppTest {
    /**
     * The preference key holding the stored language code; the tests read it and overwrite it
     * through PrefsHelper to check or clear that code.
     */
    private static final String KEY = "_J_CONVERSATION__PREF_NAME_LANGUAGE_";

    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets work the splash screen posts with a delay of up to 500 ms run before the caller
        // looks for the next activity.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        return splash;
    }

    @Test
    public void firstStartChoosesALanguageThenGoesHome() {
        // English is a locale for which restoreLanguage stores nothing, so this first start has no
        // saved language and the chooser appears.
        Locale.setDefault(Locale.ENGLISH);
        LanguageActivity languages = follow(startSplash(), LanguageActivity.class);
        RecyclerView rcv = languages.findViewById(R.id.rcv);
        assertEquals(Language.values().length, rcv.getAdapter().getItemCount());

        // The test relies on the fourth row being Korean, so reordering the list or the Language
        // values breaks it.
        rcv.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Language.Korean, LanguagePrefs.Companion.getCurrentLanguage(app));
        Intent home = org.robolectric.Shadows.shadowOf(languages).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The flags must match exactly: NEW_TASK with CLEAR_TASK makes home the root of a fresh
        // task, so Back does not return to the chooser.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());

        // The saved choice is what the next start reads.
        follow(startSplash(), HomeActivity.class);
    }

    @Test
    public void restoreLanguageUsesTheStoredThenTheDerivedCode() {
        // A Korean default locale is set, yet the stored Thai wins, showing that a stored code
        // comes before the derived one.
        Locale.setDefault(Locale.KOREAN);
        LanguagePrefs.Companion.saveLanguage(app, Language.Thai);
        assertTrue(LanguagePrefs.Companion.restoreLanguage(app));
        assertEquals(Language.Thai, LanguagePrefs.Companion.getCurrentLanguage(app));

        // An empty stored value counts as none, so the code is derived again:
        // Locale.TRADITIONAL_CHINESE gives "zh_TW", which is then stored.
        PrefsHelper.INSTANCE.putString(app, KEY, "");
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertTrue(LanguagePrefs.Companion.restoreLanguage(app));
        assertEquals("zh_TW", PrefsHelper.INSTANCE.getString2(app, KEY));
    }

    @Test
    public void restoreLanguageStoresNothingForEnglishOrAnUnknownCode() {
        Locale.setDefault(Locale.ENGLISH);
        assertFalse(LanguagePrefs.Companion.restoreLanguage(app));
        Locale.setDefault(Locale.JAPANESE);
        assertFalse(LanguagePrefs.Companion.restoreLanguage(app));
        // Neither English nor Japanese leads to a stored code, and the current language then falls
        // back to English.
        assertEquals("", PrefsHelper.INSTANCE.getString2(app, KEY));
        assertEquals(Language.English, LanguagePrefs.Companion.getCurrentLanguage(app));
    }
}
