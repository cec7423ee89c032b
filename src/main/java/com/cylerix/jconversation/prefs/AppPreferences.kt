/*
 * Reads and writes the purchase flag and the store's price text through PrefsHelper, and builds
 * the path of an audio folder inside the app's private files directory.
 */
package com.cylerix.jconversation.prefs

import android.content.Context
import com.cylerix.jconversation.R

class AppPreferences {
    companion object {
        private const val PURCHASED = "_J_CONVERSATION__PREF_PURCHASED_"
        private const val PRICE = "_J_CONVERSATION__PREF_PRICE_"

        fun getAudioDir(context: Context): String = context.filesDir.path + "/audio"

        /**
         * The price the store gave last, or the default price text before it has answered.
         */
        fun getPrice(context: Context): String =
            PrefsHelper.INSTANCE.getString2(context, PRICE).ifEmpty { context.getString(R.string.text_default_price) }

        fun setPrice(context: Context, price: String) = PrefsHelper.INSTANCE.putString(context, PRICE, price)

        /**
         * Gives false until setPurchased has stored true.
         */
        fun isPurchased(context: Context): Boolean = PrefsHelper.INSTANCE.getBoolean2(context, PURCHASED, false)

        fun setPurchased(context: Context, purchased: Boolean) = PrefsHelper.INSTANCE.putBoolean(context, PURCHASED, purchased)
    }
}
