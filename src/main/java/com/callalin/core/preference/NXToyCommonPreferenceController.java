package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationContext;

import java.util.Locale;
import java.util.UUID;

/**
 * The SDK's common settings, kept in the shared preferences file "NXToyCommonPreference".
 */
public class NXToyCommonPreferenceController {

    public static final String PREFERENCE_NAME = "NXToyCommonPreference";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_COUNTRY = "country";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_UUID2 = "uuid2";
    private static final String KEY_CACHED_SESSION_MESSAGE = "cachedSessionMessage";

    private static NXToyCommonPreferenceController instance;

    public static synchronized NXToyCommonPreferenceController getInstance() {
        if (instance == null) {
            instance = new NXToyCommonPreferenceController();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return NXPApplicationContext.get().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The locale as language_COUNTRY ("ko_KR"), or the language alone when there is no country:
     * the one saved under "locale", else the device's locale.
     */
    public String getLocale() {
        String saved = getPreferences().getString(KEY_LOCALE, null);
        if (saved != null) {
            return saved;
        }
        Locale locale = Locale.getDefault();

        if (locale.getCountry().isEmpty()) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * The country code (ISO 3166 alpha-2, e.g. "RU"): the one saved under "country", else the
     * device locale's; "" when neither has one. Never null.
     */
    public String getCountry() {
        return getPreferences().getString(KEY_COUNTRY, Locale.getDefault().getCountry());
    }

    /**
     * This installation's id: made once and kept.
     */
    public String getUUID() {
        return getOrCreateId(KEY_UUID);
    }

    /**
     * A second id of this installation, made once and kept apart from the first.
     */
    public String getUUID2() {
        return getOrCreateId(KEY_UUID2);
    }

    public String getServiceClientId() {
        return NXPApplicationConfigManager.getInstance().getServiceClientId();
    }

    /**
     * The session messages kept by cachingSessionMessage, "[]" when none. Never null.
     */
    public String getCachedSessionMessage() {
        return getPreferences().getString(KEY_CACHED_SESSION_MESSAGE, "[]");
    }

    public void cachingSessionMessage(String sessionMessage) {
        getPreferences().edit().putString(KEY_CACHED_SESSION_MESSAGE, sessionMessage).apply();
    }

    private synchronized String getOrCreateId(String key) {
        SharedPreferences preferences = getPreferences();
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }
}
