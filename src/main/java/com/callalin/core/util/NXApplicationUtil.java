package com.callalin.core.util;

import android.content.Context;

import com.callalin.nxgcmnoti.GcmIntentService;

/**
 * Facts about the running application.
 */
public class NXApplicationUtil {

    /**
     * The app counts as foreground when the screen is on and a foreground process lists this
     * package (the GCM handler's rule).
     */
    public static boolean isRunningForeground(Context context) {
        return GcmIntentService.isScreenOn(context) && GcmIntentService.isRunningForegroundOverLolipop(context);
    }
}
