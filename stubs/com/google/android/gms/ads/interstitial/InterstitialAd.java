// Stand-in for Google Mobile Ads: a plain stand-in that serves no ad unless a test gives it one (StandInAds).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.StandInAds;

/** Loads only when StandInAds.interstitial is set; show() reports shown, then (posted) dismissed. */
public class InterstitialAd {
    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        boolean fill = StandInAds.interstitial;
        StandInAds.post(() -> {
            if (fill) callback.onAdLoaded(new InterstitialAd());
            else callback.onAdFailedToLoad(StandInAds.noFill());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Nothing appears; dismissal is posted, while the SDK awaits the user.
     */
    public void show(Activity activity) {
        if (callback != null) callback.onAdShowedFullScreenContent();
        StandInAds.post(() -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
