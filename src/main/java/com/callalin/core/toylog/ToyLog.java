/*
 * Wraps android.util.Log under one fixed tag. dd writes exactly what d writes.
 */
package com.callalin.core.toylog;

import android.util.Log;

import java.util.Arrays;

/**
 * The SDK's log front over android.util.Log.
 */
public class ToyLog {
    private static final String TAG = "ToyLog";

    public static void d(String message) {
        // String.valueOf makes a null message log as the text "null".
        Log.d(TAG, String.valueOf(message));
    }

    public static void dd(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Uses the caller's tag. i("T", 1, "a") logs "[1, a]".
     */
    public static void i(String tag, Object... values) {
        Log.i(tag, Arrays.toString(values));
    }
}
