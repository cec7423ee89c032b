// Stand-in for Google Mobile Ads: a plain stand-in that serves no ad unless a test gives it one (StandInAds).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;

/** Test hook: what the stand-in ad loaders serve. Empty (the default) means every load fails with "No fill". */
public final class StandInAds {
    public static final List<NativeAd> nativeAds = new ArrayList<>();
    public static boolean interstitial, appOpen, rewarded, banner;

    private StandInAds() {
    }

    public static void reset() {
        nativeAds.clear();
        interstitial = appOpen = rewarded = banner = false;
    }

    /** For the stand-in's own classes: runs r on the main looper. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill");
    }
}
