package com.tnkfactory.ad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

/** Stand-in for the ad network SDK's TnkUtils (the SDK is not part of this project). */
class TnkUtils {

    /** Screen width and height in pixels, and the Configuration orientation. */
    static int[] getScreenDimens(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[] { metrics.widthPixels, metrics.heightPixels, context.getResources().getConfiguration().orientation };
    }

    static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    static void showDialog(Context context, String title, String message, String ok, DialogInterface.OnClickListener okListener,
            String cancel, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(ok, okListener).setNegativeButton(cancel, cancelListener).show();
    }

    static String getDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nApp: " + context.getPackageName()
                + "\nScreen: " + metrics.widthPixels + "x" + metrics.heightPixels + ", " + metrics.densityDpi + " dpi";
    }
}
