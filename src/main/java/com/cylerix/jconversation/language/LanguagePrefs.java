/*
 * Keeps the chosen Language as its code string under one preference key. On start, restoreLanguage
 * fills that key from a stored code or one derived from the package. saveLanguage writes the key,
 * and getCurrentLanguage maps it back to a Language, falling back to English.
 */
package com.cylerix.jconversation.language;

import android.content.Context;
import android.text.TextUtils;

import com.cylerix.jconversation.lesson.Language;
import com.cylerix.jconversation.prefs.PackageChecker;
import com.cylerix.jconversation.prefs.PrefsHelper;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LanguagePrefs {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns true when a known language code was found and saved. With nothing stored it
         * takes the code from PackageChecker, and an English code returns false without saving. An
         * unknown code, stored or derived, also returns false and leaves the preference as it was.
         */
        public final boolean restoreLanguage(Context context) {
            String code = PrefsHelper.INSTANCE.getString2(context, "_J_CONVERSATION__PREF_NAME_LANGUAGE_");
            if (TextUtils.isEmpty(code)) {
                code = PackageChecker.INSTANCE.getLanguageCode();
                if (Objects.equals(code, Language.English.getCode())) {
                    return false;
                }
            }
            // A stored known code is written back unchanged and still returns true.
            for (Language language : Language.values()) {
                if (Objects.equals(language.getCode(), code)) {
                    saveLanguage(context, language);
                    return true;
                }
            }
            return false;
        }

        public final void saveLanguage(Context context, Language language) {
            PrefsHelper.INSTANCE.putString(context, "_J_CONVERSATION__PREF_NAME_LANGUAGE_", language.getCode());
        }

        public final Language getCurrentLanguage(Context context) {
            // A missing, empty or unknown code matches no constant, so English is returned.
            String code = PrefsHelper.INSTANCE.getString2(context, "_J_CONVERSATION__PREF_NAME_LANGUAGE_");
            for (Language language : Language.values()) {
                if (Objects.equals(language.getCode(), code)) {
                    return language;
                }
            }
            return Language.English;
        }
    }

}
