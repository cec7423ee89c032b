// Stand-in for Google Mobile Ads: a plain stand-in that serves no ad unless a test gives it one (StandInAds).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/** A native ad's texts; the other assets are absent (null) in the stand-in. */
public class NativeAd {
    private final String headline, body, callToAction;

    public NativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public NativeAd(NativeAd other) {
        this(other.headline, other.body, other.callToAction);
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /**
     * Getters below always give null; the SDK returns assets an ad carries.
     */
    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
