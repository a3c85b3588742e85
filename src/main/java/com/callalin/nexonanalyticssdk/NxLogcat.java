/*
 * Logs messages for the analytics package under one fixed tag.
 */
package com.callalin.nexonanalyticssdk;

import android.util.Log;

/**
 * The analytics package's log front over android.util.Log.
 */
class NxLogcat {
    private static final String TAG = "NexonAnalyticsSDK";

    static void d(String message) {
        // Unlike ToyLog, the message goes to Log unchanged, with no String.valueOf conversion.
        Log.d(TAG, message);
    }

    static void i(String message) {
        Log.i(TAG, message);
    }

    static void w(String message) {
        Log.w(TAG, message);
    }

    static void e(String message) {
        Log.e(TAG, message);
    }
}
