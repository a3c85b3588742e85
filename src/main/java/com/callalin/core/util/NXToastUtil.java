/*
 * Shows a toast message through the Android platform.
 */
package com.callalin.core.util;

import android.content.Context;
import android.widget.Toast;

public class NXToastUtil {

    public static void show(Context context, String message, int duration) {
        // Duration is Toast.LENGTH_SHORT or LENGTH_LONG; the call must run on a looper thread.
        Toast.makeText(context, message, duration).show();
    }
}
