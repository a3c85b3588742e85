package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.res.Configuration;

import com.callalin.core.android.NXPApplicationContext;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;

import java.util.Locale;

/**
 * The SDK's locale and country (from NXToyCommonPreferenceController) and its strings in that
 * locale.
 */
public class NXToyLocaleManager {

    private static NXToyLocaleManager instance;

    public static synchronized NXToyLocaleManager getInstance() {
        if (instance == null) {
            instance = new NXToyLocaleManager();
        }
        return instance;
    }

    public static NXToyLocaleManager getInstance(Context context) {
        return getInstance();
    }

    /**
     * The string resource in the SDK's locale (which may differ from the device's).
     */
    public String getString(int resId) {
        Context context = NXPApplicationContext.get();
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();

        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(locale.replace('_', '-')));
        return context.createConfigurationContext(configuration).getString(resId);
    }

    public NXLocale.COUNTRY getCountry() {
        return NXLocale.COUNTRY.fromCountryCode(NXToyCommonPreferenceController.getInstance().getCountry());
    }
}
