package com.callalin.core.android;

import android.app.Application;

import com.callalin.core.toylog.ToyLog;

/**
 * The application context for the SDK's singletons that are reached without one
 * (NXToyCommonPreferenceController.getInstance(), NXToyLocaleManager.getInstance()): the
 * process's current Application, looked up on each call.
 */
public class NXPApplicationContext {

    public static Application get() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            ToyLog.e("no application: " + e);
            return null;
        }
    }
}
