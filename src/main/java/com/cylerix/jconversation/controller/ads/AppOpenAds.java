/*
 * Registers itself for the application's activity callbacks and keeps at most one loaded app-open
 * ad. A counter of started activities catches the move from none to one. On that move, unless the
 * activity is the splash screen, showIfDue shows the held ad if the user has not purchased and
 * MIN_INTERVAL has passed since the time kept in AbsAdsActivity. A shown ad is dropped, and a new
 * load starts when it is dismissed or when no ad was held at a check.
 */
package com.cylerix.jconversation.controller.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.cylerix.jconversation.activity.SplashActivity;
import com.cylerix.jconversation.activity.abs.AbsAdsActivity;
import com.cylerix.jconversation.prefs.AppPreferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad when the app comes back to the foreground, at most once per
 * MIN_INTERVAL since the time saved in AbsAdsActivity.
 */
public final class AppOpenAds implements Application.ActivityLifecycleCallbacks {
  /**
   * 30 minutes in milliseconds, 1,800,000.
   */
  public static final long MIN_INTERVAL = 30 * 60 * 1000L;
  private static final String APP_OPEN_ID = "ca-app-pub-3940256099942544/9257395921";
  private final Application application;
  private AppOpenAd appOpenAd;
  private boolean loading;
  /**
   * Raised in onActivityStarted and lowered in onActivityStopped; going from one activity to
   * another raises it before lowering it, so no ad shows between screens.
   */
  private int startedActivities;

  public AppOpenAds(Application application) {
    this.application = application;
    application.registerActivityLifecycleCallbacks(this);
    load(application);
  }

  public static boolean isDue(long now) {
    return now - AbsAdsActivity.Companion.getSaveTimeShowAppOpen() >= MIN_INTERVAL;
  }

  private void load(Context context) {
    // Keeps a single load in flight and never replaces an ad already held.
    if (loading || appOpenAd != null) {
      return;
    }
    loading = true;
    AppOpenAd.load(context, APP_OPEN_ID, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
      @Override
      public void onAdLoaded(AppOpenAd ad) {
        loading = false;
        appOpenAd = ad;
      }

      @Override
      public void onAdFailedToLoad(LoadAdError error) {
        // The field stays null, so the next foreground check starts another load.
        loading = false;
      }
    });
  }

  private void showIfDue(Activity activity) {
    long now = System.currentTimeMillis();
    if (appOpenAd == null) {
      load(application);
      return;
    }
    // Checked after the null test, so a missing ad starts a load even for a buyer.
    if (AppPreferences.Companion.isPurchased(activity) || !isDue(now)) {
      return;
    }
    // Saved before showing; for example, after an ad at time t a return at t plus 29 minutes is
    // skipped and one at t plus 30 minutes shows.
    AbsAdsActivity.Companion.setSaveTimeShowAppOpen(now);
    AppOpenAd ad = appOpenAd;
    // Cleared before showing, so the same ad object is never shown twice.
    appOpenAd = null;
    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
      @Override
      public void onAdDismissedFullScreenContent() {
        load(application);
      }
    });
    ad.show(activity);
  }

  @Override
  public void onActivityStarted(Activity activity) {
    // Only a return from the background counts; the splash starts the app itself.
    if (startedActivities++ == 0 && !(activity instanceof SplashActivity)) {
      showIfDue(activity);
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    startedActivities--;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }
}
