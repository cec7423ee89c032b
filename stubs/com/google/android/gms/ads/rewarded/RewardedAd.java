// Stand-in for Google Mobile Ads: a plain stand-in that serves no ad unless a test gives it one (StandInAds).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAds;

/** Loads only when StandInAds.rewarded is set; show() reports shown, then (posted) rewarded and dismissed. */
public class RewardedAd {
    private FullScreenContentCallback callback;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        boolean fill = StandInAds.rewarded;
        StandInAds.post(() -> {
            if (fill) callback.onAdLoaded(new RewardedAd());
            else callback.onAdFailedToLoad(StandInAds.noFill());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (callback != null) callback.onAdShowedFullScreenContent();
        // Always rewards 1 at once; the SDK rewards only after the user watches.
        StandInAds.post(() -> {
            listener.onUserEarnedReward(new RewardItem(1, "reward"));
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
