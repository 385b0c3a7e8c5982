package com.norvelin.skysafari;

import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Answers questions about the device's own language, as opposed to the language the app may have
 * been switched to.
 */
public class LocaleHelper {

    /**
     * Reads the system resources, which keep the device language even when the app's own
     * configuration was overridden, so the answer is about the device.
     */
    public static boolean isSystemLocaleEnglish() {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        Locale locale = locales.isEmpty() ? Locale.getDefault() : locales.get(0);
        return Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
    }
}
