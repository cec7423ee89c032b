/*
 * Drives the home screen through Robolectric and checks its card navigation, the flashcard link,
 * and how a purchase hides the remove-ads card, the banner and the popups. Each test first sets
 * the ad flags and the store's answer, because the activity reads them while it starts. It then
 * starts HomeActivity with startHome, clicks views, and reads the intents and dialogs that the
 * shadows recorded. The purchase popup's marked-up text and its listener calls are tested on a
 * bare PurchasePopupView. The interval checks on PopupManager and AppOpenAds run against the popup
 * that a fresh home screen shows.
 */
package com.cylerix.jconversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cylerix.jconversation.activity.HomeActivity;
import com.cylerix.jconversation.activity.LessonActivity;
import com.cylerix.jconversation.activity.SettingActivity;
import com.cylerix.jconversation.activity.abs.AbsActivity;
import com.cylerix.jconversation.activity.abs.AbsAdsActivity;
import com.cylerix.jconversation.controller.ads.AppOpenAds;
import com.cylerix.jconversation.layout.PurchasePopupView;
import com.cylerix.jconversation.lesson.LessonLevel;
import com.google.android.gms.ads.StandInAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import billing.BillingProcessor;
import unnamed.PopupManager;

public class HomePurchaseTest extends AppTest {
    /**
     * Package name that the store link must end with, and that the second half of the flashcard
     * test registers as installed.
     */
    private static final String FLASHCARD = "com.cylerix.jvocaflashcard";

    /**
     * Returns only after the purchase state has settled: either the activity reports purchased or
     * the remove-ads card became visible. Assertions made straight after setup could run before
     * the store has answered.
     */
    private HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.isPurchased() || home.findViewById(R.id.cdr_remove_ads).getVisibility() == View.VISIBLE);
        return home;
    }

    @Test
    public void cardsOpenTheirScreens() {
        HomeActivity home = startHome();
        // ids and levels are parallel arrays, so the card at index i must open the level at index
        // i. lnAdvanced is paired with PreAdvanced.
        int[] ids = {R.id.lnPharse, R.id.lnBasic, R.id.lnElementary, R.id.lnIntermediate, R.id.lnAdvanced, R.id.lnStory, R.id.lnNews, R.id.btnFavorite};
        LessonLevel[] levels = {LessonLevel.Phrase, LessonLevel.Basic, LessonLevel.Elementary, LessonLevel.Intermediate,
                LessonLevel.PreAdvanced, LessonLevel.Story, LessonLevel.News, LessonLevel.Favorite};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the activity its own click started.
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(LessonActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(levels[i], intent.getSerializableExtra("level"));
        }
        home.findViewById(R.id.btnSetting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flashcardCardOpensTheStorePageOrTheInstalledApp() {
        HomeActivity home = startHome();
        // Nothing is installed yet, so the click opens a VIEW intent whose URL ends in "id=" plus
        // the package name.
        home.findViewById(R.id.flFlashcardApp).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + FLASHCARD));

        // Registering the package together with a MAIN/LAUNCHER resolve entry gives the package
        // manager a launch target for it, so the second click starts that app instead of the store
        // page.
        PackageInfo info = new PackageInfo();
        info.packageName = FLASHCARD;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = FLASHCARD;
        launcher.activityInfo.name = FLASHCARD + ".MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(FLASHCARD), launcher);
        home.findViewById(R.id.flFlashcardApp).performClick();
        assertEquals(FLASHCARD, shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void unpaidUserSeesTheRemoveAdsCardAndTheStoreAnswersUnpaid() {
        // The banner flag must be set before startHome so that the banner loads during setup.
        StandInAds.banner = true;
        HomeActivity home = startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.bannerContainer).getVisibility());
        home.findViewById(R.id.btnRemoveAds).performClick();
        // A condition that is already true makes waitFor idle the main looper once, which lets the
        // store's reply be handled before the unpaid state is checked.
        waitFor(() -> true);
        assertFalse(home.isPurchased());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cdr_remove_ads).getVisibility());
    }

    @Test
    public void purchaseRemovesTheCardTheBannerAndThePopupsForGood() {
        StandInAds.banner = true;
        StandInAds.interstitial = true;
        // The store now reports the product as owned, so the remove-ads click completes a
        // purchase.
        BillingProcessor.grantForTest(AbsActivity.PRODUCT_ID);
        HomeActivity home = startHome();
        home.findViewById(R.id.btnRemoveAds).performClick();
        waitFor(home::isPurchased);
        assertEquals(View.GONE, home.findViewById(R.id.cdr_remove_ads).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.bannerContainer).getVisibility());

        // Clears the recorded dialog so that the null check below sees only what the restarted
        // screen showed.
        ShadowDialog.reset();
        // A second HomeActivity shows that the purchased state carries over to a new screen: the
        // card and banner stay hidden and no popup opens.
        HomeActivity restarted = startHome();
        waitFor(() -> true);
        assertEquals(View.GONE, restarted.findViewById(R.id.cdr_remove_ads).getVisibility());
        assertEquals(View.GONE, restarted.findViewById(R.id.bannerContainer).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void purchasePopupMarksUpItsTextAndReportsItsButtons() {
        List<String> calls = new ArrayList<>();
        // The listener appends each call's name, so the assertion below checks the order of the
        // calls as well as which ones happened.
        PurchasePopupView popup = new PurchasePopupView(app, new PurchasePopupView.PurchaseListener() {
            public void purchaseProduct() { calls.add("purchase"); }
            public void onCancel() { calls.add("cancel"); }
            public void dismiss() { calls.add("dismiss"); }
        });
        CharSequence text = ((TextView) popup.findViewById(R.id.tvDescription)).getText();
        String plain = text.toString();
        assertTrue(plain, plain.contains(app.getString(R.string.text_default_price)));
        // No brace, bracket or angle bracket remains, so every placeholder and tag in the
        // description was replaced by its text or span.
        assertFalse(plain, plain.contains("{") || plain.contains("[") || plain.contains("<"));
        ForegroundColorSpan[] colours = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        // Only the last colour span is checked; it must carry ARGB 0xFFB71C1C.
        assertEquals(0xFFB71C1C, colours[colours.length - 1].getForegroundColor());

        popup.findViewById(R.id.imgClose).performClick();
        popup.findViewById(R.id.tvPurchase).performClick();
        // The close icon reports dismiss and then cancel, and the purchase button reports dismiss
        // and then purchase, so dismiss comes first in both cases.
        assertEquals(List.of("dismiss", "cancel", "dismiss", "purchase"), calls);
    }

    @Test
    public void popupsWaitTheirIntervalUnlessForced() {
        HomeActivity home = startHome();
        PopupManager popups = PopupManager.INSTANCE;
        // The fresh home screen has already shown a popup, and while it is showing a forced check
        // is not due either.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(popups.isDue(true));
        // After dismissal the interval starts again: an unforced check is not due, but a forced
        // one is.
        popups.onPopupDismissed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(popups.isDue(false));
        assertTrue(popups.isDue(true));

        // App-open ads become due exactly when MIN_INTERVAL has passed since the saved time. With
        // a saved time of 1000, the time 1000 + MIN_INTERVAL - 1 is not due and 1000 +
        // MIN_INTERVAL is due.
        AbsAdsActivity.Companion.setSaveTimeShowAppOpen(1000L);
        assertFalse(AppOpenAds.isDue(1000L + AppOpenAds.MIN_INTERVAL - 1));
        assertTrue(AppOpenAds.isDue(1000L + AppOpenAds.MIN_INTERVAL));
    }
}
