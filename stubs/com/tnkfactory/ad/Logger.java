package com.tnkfactory.ad;

import android.util.Log;

/** Stand-in for the ad network SDK's Logger (the SDK is not part of this project). */
class Logger {

    static void e(String message) {
        Log.e("tnkad", message);
    }
}
