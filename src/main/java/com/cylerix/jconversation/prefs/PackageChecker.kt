package com.cylerix.jconversation.prefs

import android.content.Context
import android.content.pm.PackageManager
import java.util.Locale

object PackageChecker {
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        // Only existence is checked; flags 0 asks for no extra package details.
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * The device language as Language codes spell it: Chinese keeps its region ("zh_CN", "zh_TW").
     */
    fun getLanguageCode(): String {
        val locale = Locale.getDefault()
        // Other locales give the bare language, such as "ja" in any region; Chinese with no
        // country gives "zh_".
        return if (locale.language == "zh") locale.language + "_" + locale.country else locale.language
    }
}
