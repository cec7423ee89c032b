/*
 * Main menu screen. onCreate zeroes the saved app-open time in AbsAdsActivity, notifies
 * PopupManager, restarts MyApplication's start time, wires every lesson card so a tap opens
 * LessonActivity with the matching LessonLevel, and shows a banner paired with a PurchasePopupView
 * that reports back here. Each onResume checks the purchase state on a background thread, then on
 * the UI thread either hides the remove-ads card and banner or shows the card with a button that
 * starts a purchase. As the popup's PurchaseListener, success refreshes the banner and hides the
 * card, cancel shows popup ads, and dismiss tells PopupManager.
 */
package com.cylerix.jconversation.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.cylerix.jconversation.MyApplication;
import com.cylerix.jconversation.R;
import com.cylerix.jconversation.ViewIds;
import com.cylerix.jconversation.activity.abs.AbsActivity;
import com.cylerix.jconversation.activity.abs.AbsAdsActivity;
import com.cylerix.jconversation.layout.PurchasePopupView;
import com.cylerix.jconversation.lesson.LessonLevel;
import com.cylerix.jconversation.prefs.PackageChecker;
import com.cylerix.jconversation.widget.AutoResizeWithFontTextView;
import com.cylerix.jconversation.widget.TouchableImageView2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

import java.util.HashMap;

import unnamed.PopupManager;

public final class HomeActivity extends AbsActivity implements PurchasePopupView.PurchaseListener {
  /**
   * Starts true; the remove-ads button clears it just before starting the purchase.
   */
  private boolean allowPopup = true;

  @Override
  protected FrameLayout getBannerContainer() {
    return (FrameLayout) findCachedViewById(ViewIds.bannerContainer);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AbsAdsActivity.Companion.setSaveTimeShowAppOpen(0L);
    PopupManager.INSTANCE.onHomeCreated();
    // Restarts the elapsed-time clock, so MyApplication.Companion.getElapsedTime counts from the
    // latest home screen creation.
    MyApplication.Companion.setStartTime(System.currentTimeMillis());
    setContentView(R.layout.activity_home);
    setupClickListeners();

    // This activity is both the host and the purchase listener of the popup view.
    PurchasePopupView popupView = new PurchasePopupView(this, this);
    tryShowBannerAds(false, true, popupView);
  }

  @Override
  protected void onResume() {
    super.onResume();
    checkAdsState();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Requests popup ads when the home screen is destroyed, with the same true argument that
    // onCancel passes.
    showPopupAds(true);
  }

  @Override
  public void onPurchaseSucceeded() {
    super.onPurchaseSucceeded();
    // After a purchase the banner is refreshed and the remove-ads card hidden at once, without
    // waiting for the next onResume check.
    refreshBannerAds();
    CardView cdrRemoveAds = (CardView) findCachedViewById(ViewIds.cdr_remove_ads);
    cdrRemoveAds.setVisibility(View.GONE);
  }

  @Override
  public void onCancel() {
    showPopupAds(true);
  }

  @Override
  public void dismiss() {
    PopupManager.INSTANCE.onPopupDismissed();
  }

  @Override
  public boolean shouldShowPopupOnDestroy() {
    return false;
  }

  @Override
  public boolean shouldShowPopupOnResume() {
    return true;
  }

  /**
   * Static accessors through which the anonymous listeners and local classes reach private
   * members.
   */
  public static final void access$openFlashcardStore(HomeActivity activity) {
    activity.openFlashcardStore();
  }

  public static final void access$openLesson(HomeActivity activity, View view) {
    activity.openLesson(view);
  }

  public static final void access$setAllowPopup$p(HomeActivity activity, boolean allowPopup) {
    activity.allowPopup = allowPopup;
  }

  private final void setupClickListeners() {
    initBannerAds();
    // Eight views share one listener shape; openLesson tells them apart by view id.
    View[] views = {
        findCachedViewById(ViewIds.lnBasic),
        findCachedViewById(ViewIds.lnElementary),
        findCachedViewById(ViewIds.lnIntermediate),
        findCachedViewById(ViewIds.lnAdvanced),
        findCachedViewById(ViewIds.lnPharse),
        findCachedViewById(ViewIds.btnFavorite),
        findCachedViewById(ViewIds.lnStory),
        findCachedViewById(ViewIds.lnNews)};

    for (View v : views) {
      // Each listener captures its own loop view v, which is the same view as the clicked one
      // passed in as it.
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View it) {
          HomeActivity.access$openLesson(HomeActivity.this, v);
        }
      });
    }

    FrameLayout flashcardApp = (FrameLayout) findCachedViewById(ViewIds.flFlashcardApp);
    flashcardApp.setOnClickListener(view -> HomeActivity.access$openFlashcardStore(HomeActivity.this));

    TouchableImageView2 settingButton = (TouchableImageView2) findCachedViewById(ViewIds.btnSetting);
    settingButton.setOnClickListener(view -> {
      Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
      HomeActivity.this.startActivity(intent);
    });
  }

  // Checks the purchase state in the background, then updates the remove-ads card on the UI thread.
  private final void checkAdsState() {
    final class RemoveAdsChecker extends Lambda implements Function1 {
      RemoveAdsChecker() {
        super(1);
      }

      @Override
      public Object invoke(Object receiver) {
        this.invoke((AnkoAsyncContext) receiver);
        return Unit.INSTANCE;
      }

      public final void invoke(AnkoAsyncContext<HomeActivity> $receiver) {
        Function1 uiAction;
        // isPurchased and, when not purchased, initBillingProcessor run on Anko's background
        // thread; only the view changes are handed to the UI thread.
        if (HomeActivity.this.isPurchased()) {
          final class HideRemoveAds extends Lambda implements Function1 {
            HideRemoveAds() {
              super(1);
            }

            @Override
            public Object invoke(Object activity) {
              this.invoke((HomeActivity) activity);
              return Unit.INSTANCE;
            }

            public final void invoke(HomeActivity it) {
              FrameLayout cdrRemoveAds = (CardView) HomeActivity.this.findCachedViewById(ViewIds.cdr_remove_ads);
              cdrRemoveAds.setVisibility(View.GONE);
              // The banner is hidden too, and a null container is tolerated when the lookup finds
              // no view.
              FrameLayout bannerContainer = HomeActivity.this.getBannerContainer();
              if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
              }
            }
          }
          uiAction = new HideRemoveAds();
        } else {
          HomeActivity.this.initBillingProcessor();
          final class ShowRemoveAds extends Lambda implements Function1 {
            ShowRemoveAds() {
              super(1);
            }

            @Override
            public Object invoke(Object activity) {
              this.invoke((HomeActivity) activity);
              return Unit.INSTANCE;
            }

            public final void invoke(HomeActivity it) {
              FrameLayout cdrRemoveAds = (CardView) HomeActivity.this.findCachedViewById(ViewIds.cdr_remove_ads);
              cdrRemoveAds.setVisibility(View.VISIBLE);
              ((AutoResizeWithFontTextView) HomeActivity.this.findCachedViewById(ViewIds.btnRemoveAds))
                  .setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                  HomeActivity.access$setAllowPopup$p(HomeActivity.this, false);
                  HomeActivity.this.purchaseProduct();
                }
              });
            }
          }
          uiAction = new ShowRemoveAds();
        }

        // Anko's uiThread runs the chosen action on the main thread with the activity as its
        // argument.
        AsyncKt.uiThread($receiver, uiAction);
      }
    }
    // The null argument means doAsync is given no exception handler.
    AsyncKt.doAsync(this, null, new RemoveAdsChecker());
  }

  private final void openLesson(View v) {
    // All stays the level for any id that matches no case; lnAdvanced maps to PreAdvanced and
    // lnPharse to Phrase.
    LessonLevel lessonlevel = LessonLevel.All;
    switch (v.getId()) {
      case R.id.lnBasic: {
        lessonlevel = LessonLevel.Basic;
        break;
      }
      case R.id.lnElementary: {
        lessonlevel = LessonLevel.Elementary;
        break;
      }
      case R.id.lnIntermediate: {
        lessonlevel = LessonLevel.Intermediate;
        break;
      }
      case R.id.lnAdvanced: {
        lessonlevel = LessonLevel.PreAdvanced;
        break;
      }
      case R.id.lnStory: {
        lessonlevel = LessonLevel.Story;
        break;
      }
      case R.id.lnNews: {
        lessonlevel = LessonLevel.News;
        break;
      }
      case R.id.lnPharse: {
        lessonlevel = LessonLevel.Phrase;
        break;
      }
      case R.id.btnFavorite: {
        lessonlevel = LessonLevel.Favorite;
        break;
      }
    }
    Intent intent = new Intent(this, LessonActivity.class);
    // The enum goes in as a Serializable extra under the key level; a tap on btnFavorite, for
    // example, sends Favorite.
    intent.putExtra("level", lessonlevel);
    startActivity(intent);
  }

  private final void openFlashcardStore() {
    // Starts the companion flashcard app through its launch intent when PackageChecker reports it
    // installed, otherwise opens its Play Store page with ACTION_VIEW.
    startActivity(PackageChecker.INSTANCE.isAppInstalled(this, "com.cylerix.jvocaflashcard")
        ? getPackageManager().getLaunchIntentForPackage("com.cylerix.jvocaflashcard")
        : new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cylerix.jvocaflashcard")));
  }

  public View findCachedViewById(int id) {
    // Same memoizing lookup as the other screens: the map is created lazily and ids that resolve
    // to no view are looked up again on each call.
    if(viewCache == null) {
      viewCache = new HashMap();
    }
    View view = (View)viewCache.get(Integer.valueOf(id));
    if(view == null) {
      view = this.findViewById(id);
      viewCache.put(Integer.valueOf(id), view);
    }
    return view;
  }

  private HashMap viewCache;
}
