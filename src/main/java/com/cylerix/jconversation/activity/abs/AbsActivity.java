package com.cylerix.jconversation.activity.abs;

import android.view.View;
import android.widget.FrameLayout;

import com.cylerix.jconversation.layout.PurchasePopupView;
import com.cylerix.jconversation.prefs.AppPreferences;

import billing.BillingProcessor;
import unnamed.PopupManager;

/**
 * Base of every screen: popup ads on resume or destroy as the screen asks, the purchase popup and
 * the purchase itself.
 */
public abstract class AbsActivity extends AbsAdsActivity {
  /**
   * The one product: buying it removes ads and opens VIP lessons.
   */
  public static final String PRODUCT_ID = "remove_ads";
  private BillingProcessor billingProcessor;

  public boolean shouldShowPopupOnResume() {
    return false;
  }

  public boolean shouldShowPopupOnDestroy() {
    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (shouldShowPopupOnResume()) {
      showPopupAds(false);
    }
  }

  @Override
  protected void onDestroy() {
    // The popup is shown before billing is released and before super runs.
    if (shouldShowPopupOnDestroy()) {
      showPopupAds(false);
    }
    if (billingProcessor != null) {
      billingProcessor.release();
    }
    super.onDestroy();
  }

  /**
   * A buyer sees neither the banner nor the purchase popup; otherwise the popup shows when
   * PopupManager says one is due (or at once with forcePopup).
   */
  public void tryShowBannerAds(boolean forcePopup, boolean allowPurchasePopup, PurchasePopupView popupView) {
    FrameLayout container = getBannerContainer();
    if (isPurchased()) {
      if (container != null) {
        container.setVisibility(View.GONE);
      }
      return;
    }
    // The purchase popup needs both permission and a view. PopupManager decides whether one is
    // due.
    if (allowPurchasePopup && popupView != null && PopupManager.INSTANCE.isDue(forcePopup)) {
      PopupManager.INSTANCE.showPurchasePopup(this, popupView);
    }
  }

  /**
   * The processor is built once. Later calls, from purchase or restore, reuse it.
   */
  public synchronized void initBillingProcessor() {
    if (billingProcessor != null) {
      return;
    }
    billingProcessor = new BillingProcessor(this, new BillingProcessor.IBillingHandler() {
      @Override
      public void onProductPurchased(String productId) {
        if (PRODUCT_ID.equals(productId)) {
          // Run on the UI thread because onPurchaseSucceeded changes views.
          runOnUiThread(AbsActivity.this::onPurchaseSucceeded);
        }
      }

      @Override
      public void onPurchaseHistoryRestored() {
        // A restore counts only if this product is among the owned purchases.
        if (billingProcessor.isPurchased(PRODUCT_ID)) {
          runOnUiThread(AbsActivity.this::onPurchaseSucceeded);
        }
      }

      @Override
      public void onBillingError(int code, Throwable error) {
      }

      @Override
      public void onBillingInitialized() {
        String price = billingProcessor.getPriceText(PRODUCT_ID);
        // The price is kept for display only when billing reports one.
        if (price != null) {
          AppPreferences.Companion.setPrice(AbsActivity.this, price);
        }
      }
    });
    billingProcessor.initialize();
  }

  public void purchaseProduct() {
    // Billing starts on the first purchase or restore, not with the screen.
    initBillingProcessor();
    billingProcessor.purchase(this, PRODUCT_ID);
  }

  public void restorePurchases() {
    initBillingProcessor();
    billingProcessor.loadOwnedPurchasesFromGoogle();
  }

  /**
   * Saves the purchase, so it holds after a restart, and removes the banner.
   */
  public void onPurchaseSucceeded() {
    AppPreferences.Companion.setPurchased(this, true);
    refreshBannerAds();
  }
}
