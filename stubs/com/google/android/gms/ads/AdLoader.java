// Stand-in for Google Mobile Ads: a plain stand-in that serves no ad unless a test gives it one (StandInAds).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

/** Hands out copies of up to max of StandInAds.nativeAds, else fails with "No fill". */
public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener onLoaded;
    private final AdListener adListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener onLoaded, AdListener adListener) {
        this.onLoaded = onLoaded;
        this.adListener = adListener;
    }

    public void loadAds(AdRequest request, int max) {
        List<NativeAd> ads = new ArrayList<>();
        for (NativeAd ad : StandInAds.nativeAds) if (ads.size() < max) ads.add(new NativeAd(ad));
        StandInAds.post(() -> {
            if (ads.isEmpty()) {
                if (adListener != null) adListener.onAdFailedToLoad(StandInAds.noFill());
            } else if (onLoaded != null) {
                for (NativeAd ad : ads) onLoaded.onNativeAdLoaded(ad);
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener onLoaded;
        private AdListener adListener;

        /**
         * The ad unit id is ignored, unlike the SDK, which loads ads for that unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            onLoaded = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(onLoaded, adListener);
        }
    }
}
