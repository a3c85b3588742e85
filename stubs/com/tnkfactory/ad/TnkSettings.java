package com.tnkfactory.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Stand-in for the ad network SDK's TnkSettings (the SDK is not part of this project): the display
 * facts the wall sizes itself by, read from the context each time so a new screen or rotation is seen.
 */
class TnkSettings {
    private final Context context;

    private TnkSettings(Context context) {
        this.context = context;
    }

    static TnkSettings getInstance(Context context) {
        return new TnkSettings(context);
    }

    DisplayInfo getDisplayInfo() {
        Resources resources = context.getResources();
        int size = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return new DisplayInfo(resources.getDisplayMetrics().density, size >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }

    static class DisplayInfo {
        final float density;
        final boolean isXlarge;

        DisplayInfo(float density, boolean isXlarge) {
            this.density = density;
            this.isXlarge = isXlarge;
        }
    }
}
