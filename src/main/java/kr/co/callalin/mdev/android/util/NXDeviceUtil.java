/*
 * Reports whether the device has a network that is connected right now, by asking the platform's
 * connectivity service for its active network.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NXDeviceUtil {

    /**
     * True when the device has a connected network.
     */
    public static boolean isAvailableNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, and a network that is present but not yet connected does
        // not count.
        return networkInfo != null && networkInfo.isConnected();
    }
}
