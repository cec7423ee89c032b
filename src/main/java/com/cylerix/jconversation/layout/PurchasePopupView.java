/*
 * Builds the purchase prompt popup. It loads a string resource, turns its light markup into HTML
 * with the stored price inserted, shows the result in the description text, and wires three
 * buttons to the PurchaseListener. The close icon and the cancel text both dismiss and then report
 * cancel; the purchase text dismisses and then asks for the purchase. The listener decides when
 * the popup goes away, since this view never removes itself.
 */
package com.cylerix.jconversation.layout;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cylerix.jconversation.R;
import com.cylerix.jconversation.ViewIds;
import com.cylerix.jconversation.prefs.AppPreferences;
import com.cylerix.jconversation.widget.AutoResizeWithFontTextView;
import com.cylerix.jconversation.widget.TextViewCustomBoldFont;

import java.util.HashMap;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class PurchasePopupView extends LinearLayout {
    /**
     * Receives every button action; each click calls dismiss before its specific callback.
     */
    private final PurchaseListener handler;
    private HashMap viewCache;

    public PurchasePopupView(final Context context, final PurchaseListener handler) {
        super(context);
        this.handler = handler;
        // A transparent background, so only the inflated layout paints one.
        this.setBackgroundResource(android.R.color.transparent);
        LayoutInflater.from(context).inflate(R.layout.layout_purchase_popup, (ViewGroup)this);
        String s = this.getContext().getString(R.string.text_request_purchase);
        // Turn the plain text markup into HTML: the tag placeholder becomes the bold price, braces bold black, brackets red.
        try {
            // The order of steps matters. "&lt;" is first turned back into "<" so that the
            // non-greedy regex can find the "<...>" placeholder, which is then replaced by the
            // price in bold. escapeReplacement keeps any "$" or backslash in the price literal.
            // Example: "{Unlock} for &lt;p>" becomes "<font color='#000000'><b>Unlock</b></font>
            // for <b>PRICE </b>".
            s = StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(new Regex("\\<.*?\\>").replace(StringsKt.replace(s, "&lt;", "<", false), Regex.Companion.escapeReplacement("<b>" + AppPreferences.Companion.getPrice(this.getContext().getApplicationContext()) + " </b>")), "\n", "<br>", false), "{", "<font color='#000000'><b>", false), "}", "</b></font>", false), "[", "<br><br><b><font color='#B71C1C'>", false), "]", "</font></b>", false);
        }
        catch (Exception ex) {
            // If any step fails, s keeps the raw resource text, because the chain assigns its
            // result only after every step has succeeded.
            ex.printStackTrace();
        }
        // API 24 added the flag-taking fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextViewCustomBoldFont)this.getView(ViewIds.tvDescription)).setText(Html.fromHtml(s, Html.FROM_HTML_MODE_COMPACT));
        }
        else {
            ((TextViewCustomBoldFont)this.getView(ViewIds.tvDescription)).setText(Html.fromHtml(s));
        }
        ((ImageView)this.getView(ViewIds.imgClose)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // dismiss runs before onCancel, so the callback happens after the popup has been
                // told to close.
                handler.dismiss();
                handler.onCancel();
            }
        });
        ((AutoResizeWithFontTextView)this.getView(ViewIds.tvCancel)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                handler.dismiss();
                handler.onCancel();
            }
        });
        ((AutoResizeWithFontTextView)this.getView(ViewIds.tvPurchase)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                handler.dismiss();
                handler.purchaseProduct();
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

    public interface PurchaseListener {
        void purchaseProduct();
        void onCancel();
        void dismiss();
    }
}
