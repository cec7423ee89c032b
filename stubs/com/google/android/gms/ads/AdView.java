// Stand-in for Google Mobile Ads: a plain stand-in that serves no ad unless a test gives it one (StandInAds).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner: an empty FrameLayout whose load succeeds only when StandInAds.banner is set. */
public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String unitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads with no ad size or unit id set, unlike the SDK's AdView, which throws without them.
     */
    public void loadAd(AdRequest request) {
        boolean fill = StandInAds.banner;
        StandInAds.post(() -> {
            if (listener == null) return;
            if (fill) listener.onAdLoaded();
            else listener.onAdFailedToLoad(StandInAds.noFill());
        });
    }

    public void destroy() {
        listener = null;
    }
}
