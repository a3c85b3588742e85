package com.callalin.core.preference;

import java.util.Locale;

/**
 * The SDK's common settings. Holds only what the sign-in form views read so far: the locale their
 * texts are shown in.
 */
public class NXToyCommonPreferenceController {

    private static NXToyCommonPreferenceController instance;

    public static synchronized NXToyCommonPreferenceController getInstance() {
        if (instance == null) {
            instance = new NXToyCommonPreferenceController();
        }
        return instance;
    }

    /**
     * The locale as language_COUNTRY ("ko_KR"), or the language alone when there is no country:
     * the device's locale.
     */
    public String getLocale() {
        Locale locale = Locale.getDefault();

        if (locale.getCountry().isEmpty()) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
