package com.tnkfactory.ad;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the ad network SDK's InstallChecker (the SDK is not part of this project). */
class InstallChecker {

    static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
