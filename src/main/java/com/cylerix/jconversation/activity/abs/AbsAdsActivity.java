/*
 * Base of the screens that carry ads: a subclass returns its banner container from
 * getBannerContainer. initBannerAds and refreshBannerAds then fill, reload or remove the banner
 * there according to the purchase flag in AppPreferences. Popup ads are passed to PopupManager.
 * The static saveTimeShowAppOpen is shared across the process and read and written through
 * Companion.
 */
package com.cylerix.jconversation.activity.abs;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cylerix.jconversation.prefs.AppPreferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import kotlin.jvm.internal.DefaultConstructorMarker;

import unnamed.PopupManager;

/**
 * Ads of every screen: the banner in the screen's container and the popup ads; the time of the
 * last app-open ad is kept here for AppOpenAds.
 */
public abstract class AbsAdsActivity extends AppCompatActivity {
  public static final Companion Companion = new Companion(null);
  private static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
  /**
   * Set by AppOpenAds from System.currentTimeMillis when it shows an ad; it stays 0 until then, so
   * the first check finds an ad due.
   */
  private static long saveTimeShowAppOpen;
  private AdView bannerView;

  /**
   * Null means the screen has no banner, and both banner methods then return early.
   */
  protected FrameLayout getBannerContainer() {
    return null;
  }

  public boolean isPurchased() {
    return AppPreferences.Companion.isPurchased(this);
  }

  /**
   * The container stays hidden until an ad has loaded, and a buyer gets no banner.
   */
  public void initBannerAds() {
    final FrameLayout container = getBannerContainer();
    // Creates no AdView for a buyer or a screen without a container.
    if (container == null || isPurchased()) {
      return;
    }
    bannerView = new AdView(this);
    bannerView.setAdSize(AdSize.BANNER);
    bannerView.setAdUnitId(BANNER_ID);
    bannerView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        container.setVisibility(View.VISIBLE);
      }
    });
    // Clears the container first, so a second call does not stack two banners.
    container.removeAllViews();
    container.addView(bannerView);
    bannerView.loadAd(new AdRequest.Builder().build());
  }

  public void refreshBannerAds() {
    FrameLayout container = getBannerContainer();
    if (container == null) {
      return;
    }
    if (isPurchased()) {
      container.removeAllViews();
      container.setVisibility(View.GONE);
      // Cleared so that a later refresh while not purchased builds a new banner through
      // initBannerAds.
      bannerView = null;
    } else if (bannerView == null) {
      initBannerAds();
    } else {
      // An existing banner is only asked for a new ad, not rebuilt.
      bannerView.loadAd(new AdRequest.Builder().build());
    }
  }

  public void showPopupAds(boolean force) {
    PopupManager.INSTANCE.show(this, force, true);
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final long getSaveTimeShowAppOpen() {
      return saveTimeShowAppOpen;
    }

    public final void setSaveTimeShowAppOpen(long time) {
      saveTimeShowAppOpen = time;
    }
  }
}
