package com.cylerix.jconversation.controller.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * One rewarded ad, loaded at construction and again after each showing; isAvailable is false until
 * a load succeeds.
 */
public final class RewardedAds {
    // Google's sample rewarded unit id.
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";
    private final Context context;
    private RewardedAd rewardedAd;
    private boolean loading;

    public RewardedAds(Context context) {
        // The application context, so the loader never holds an activity.
        this.context = context.getApplicationContext();
        load();
    }

    public void load() {
        // At most one load runs, and at most one ad is held.
        if (loading || rewardedAd != null) {
            return;
        }
        loading = true;
        RewardedAd.load(context, AD_UNIT_ID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                loading = false;
                rewardedAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                loading = false;
                rewardedAd = null;
            }
        });
    }

    public boolean isAvailable() {
        return rewardedAd != null;
    }

    /**
     * Shows the ad; the listener hears onRewarded once the user earned the reward. Without an ad
     * nothing is shown and a new load starts.
     */
    public void show(Activity activity, final AdsListener listener) {
        RewardedAd ad = rewardedAd;
        if (ad == null) {
            load();
            return;
        }
        // Cleared before showing, so an ad is shown once. isAvailable is false until the next load
        // succeeds.
        rewardedAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The next ad loads only after this one is closed.
                load();
            }
        });
        ad.show(activity, rewardItem -> {
            // A null listener still lets the ad show. The reward then does nothing.
            if (listener != null) {
                listener.onRewarded();
            }
        });
    }

    public interface AdsListener {
        void onRewarded();
    }
}
