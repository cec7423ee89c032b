package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.cylerix.jconversation.prefs.AppPreferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * State of the popups, the popup ads and the purchase popup: one shows at a time, and the next one
 * only after POPUP_INTERVAL since the last was closed, unless forced.
 */
public final class PopupManager {
  public static final PopupManager INSTANCE = new PopupManager();
  /**
   * 3 × 60 × 1000 = 180,000 ms between a dismissal and the next popup.
   */
  public static final long POPUP_INTERVAL = 3 * 60 * 1000L;
  private static final String POPUP_AD_ID = "ca-app-pub-3940256099942544/1033173712";
  private long lastDismissTime;
  private boolean showing;
  private boolean loading;
  private Dialog dialog;
  private InterstitialAd popupAd;

  private PopupManager() {
  }

  /**
   * The home screen starts the popups afresh: one may show at once, and one left open by an
   * earlier home screen no longer blocks it.
   */
  public void onHomeCreated() {
    showing = false;
    dialog = null;
    lastDismissTime = 0L;
  }

  public void onPopupDismissed() {
    if (dialog != null) {
      dialog.dismiss();
    }
    dialog = null;
    showing = false;
    // The interval for the next popup counts from this dismissal.
    lastDismissTime = System.currentTimeMillis();
  }

  public boolean isDue(boolean force) {
    // With lastDismissTime 0, the elapsed time far exceeds the interval, so the first popup is due
    // at once.
    return !showing && (force || System.currentTimeMillis() - lastDismissTime >= POPUP_INTERVAL);
  }

  public void showPurchasePopup(Activity activity, View popupView) {
    // Blocks popup ads until onPopupDismissed; the dialog cannot be cancelled, so that call must
    // close it.
    showing = true;
    dialog = new Dialog(activity);
    dialog.setCancelable(false);
    dialog.setContentView(popupView);
    dialog.show();
  }

  /**
   * Shows the loaded popup ad when one is due; with none loaded, loadNext asks for one for the
   * next time.
   */
  public void show(final Activity activity, boolean force, boolean loadNext) {
    if (AppPreferences.Companion.isPurchased(activity)) {
      return;
    }
    // With no ad loaded, nothing shows even when forced; this call only starts a load.
    if (popupAd == null) {
      if (loadNext) {
        load(activity.getApplicationContext());
      }
      return;
    }
    if (!isDue(force)) {
      return;
    }
    InterstitialAd ad = popupAd;
    // Cleared before showing, so one loaded ad is shown at most once.
    popupAd = null;
    showing = true;
    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
      @Override
      public void onAdDismissedFullScreenContent() {
        onPopupDismissed();
        // The next ad is requested as soon as this one closes, ready for the next due time.
        load(activity.getApplicationContext());
      }
    });
    ad.show(activity);
  }

  private void load(Context context) {
    // At most one request runs at a time; repeated calls while loading do nothing.
    if (loading) {
      return;
    }
    loading = true;
    InterstitialAd.load(context, POPUP_AD_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
      @Override
      public void onAdLoaded(InterstitialAd ad) {
        loading = false;
        popupAd = ad;
      }

      @Override
      public void onAdFailedToLoad(LoadAdError error) {
        // Clearing the flag lets a later show() try again.
        loading = false;
      }
    });
  }
}
