/*
 * Builds the VIP offer popup: a watch-ad button, a purchase button and a close icon. The
 * constructor stores its inputs, inflates the layout and greys out the ad card when no ad is
 * available, and only then attaches the click handlers. That order is required because the
 * handlers look up views that exist only after inflation. Every button reports to
 * VipPopupListener, calling dismiss first, except the watch-ad button when no ad is available,
 * which only shows a toast.
 */
package com.cylerix.jconversation.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.cylerix.jconversation.R;
import com.cylerix.jconversation.ViewIds;
import com.cylerix.jconversation.controller.ads.RewardedAds;
import com.cylerix.jconversation.widget.AutoResizeWithFontTextView;

import java.util.HashMap;

public final class VipPopupView extends LinearLayout {
    private final Context context;
    private View contentView;
    private final VipPopupListener handler;
    /**
     * Fixed at construction. It decides both whether the ad card is greyed out and whether the ad
     * button starts an ad or only shows a hint.
     */
    private final boolean adsAvailable;
    /**
     * Passed unchanged to onWatchAd, so the ad result reaches the caller's listener rather than
     * this view.
     */
    private final RewardedAds.AdsListener adListener;
    private HashMap viewCache;

    public VipPopupView(final Context context, final VipPopupListener handler, final boolean adsAvailable, final RewardedAds.AdsListener adListener) {
        super(context);
        this.context = context;
        this.handler = handler;
        this.adsAvailable = adsAvailable;
        this.adListener = adListener;
        this.setupView();
        this.setupListeners();
    }

    private final void setupListeners() {
        ((ImageView)this.getView(ViewIds.imgClose)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                handler.dismiss();
            }
        });
        ((AutoResizeWithFontTextView)this.getView(ViewIds.tvWatchAds))
                .setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // With no ad available, the popup stays open and a short toast explains why.
                if (adsAvailable) {
                    handler.dismiss();
                    handler.onWatchAd(adListener);
                } else {
                    Toast.makeText(VipPopupView.this.getContext(), R.string.text_hint_no_ads, Toast.LENGTH_SHORT).show();
                }
            }
        });
        ((AutoResizeWithFontTextView)this.getView(ViewIds.tvPurchase)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // The purchase button reports onClose; this view itself starts no purchase.
                handler.dismiss();
                handler.onClose();
            }
        });
    }

    // Looks up a child view once and caches it by id.
    public View getView(int n) {
        HashMap viewCache;
        if ((viewCache = this.viewCache) == null) {
            this.viewCache = (viewCache = new HashMap());
        }
        View view;
        if ((view = (View)viewCache.get(n)) == null) {
            final View viewById = this.findViewById(n);
            this.viewCache.put(n, viewById);
            view = viewById;
        }
        return view;
    }

    public final void setupView() {
        this.contentView = LayoutInflater.from(this.context).inflate(R.layout.layout_vip_popup, (ViewGroup)this);
        // Grey out the ads card when no ad can be shown.
        if (!this.adsAvailable) {
            final CardView cardView = (CardView)this.getView(ViewIds.cdvAds);
            // Opaque grey, and zero elevation removes the card's shadow.
            cardView.setCardBackgroundColor(Color.GRAY);
            cardView.setCardElevation(0.0f);
        }
    }

    /**
     * Implemented by the popup's owner; onWatchAd receives the ads listener that was given to the
     * constructor.
     */
    public interface VipPopupListener {
        void onWatchAd(RewardedAds.AdsListener listener);
        void onClose();
        void dismiss();
    }
}
