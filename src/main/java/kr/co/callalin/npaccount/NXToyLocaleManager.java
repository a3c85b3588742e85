package kr.co.callalin.npaccount;

import android.content.Context;

import com.callalin.core.android.NXPApplicationContext;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;

import kr.co.callalin.mdev.android.util.NXLocalizedString;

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
        return NXLocalizedString.getText(NXPApplicationContext.get(), NXToyCommonPreferenceController.getInstance().getLocale(), resId);
    }

    public NXLocale.COUNTRY getCountry() {
        return NXLocale.COUNTRY.fromCountryCode(NXToyCommonPreferenceController.getInstance().getCountry());
    }
}
