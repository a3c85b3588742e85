package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Reads a string resource in the SDK's own locale (which may differ from the device's).
 */
public class NXLocalizedString {

    /**
     * Returns the string resId in locale ("ko_KR", "en-US", "ja"); a null or empty locale gives
     * the string in the context's own configuration.
     */
    public static String getText(Context context, String locale, int resId) {
        if (locale == null || locale.isEmpty()) {
            return context.getString(resId);
        }

        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(locale.replace('_', '-')));

        return context.createConfigurationContext(configuration).getString(resId);
    }
}
