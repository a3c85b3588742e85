package com.tnkfactory.ad;

import android.content.Context;

/**
 * Stand-in for the ad network SDK's JoinStore (the SDK is not part of this project): the click records
 * (transaction ids) that AdItem.gotoMarket stores.
 */
class JoinStore {

    static String getTrId(Context context, long appId) {
        return context.getSharedPreferences("__tnk_ad__", Context.MODE_PRIVATE).getString("0__tnk_payed_app_" + appId, null);
    }
}
