package com.tnkfactory.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for the ad network SDK's AdListLoadHandler (the SDK is not part of this project): shows a
 * loaded list, records the load time and clears the refresh flag (both read when the wall shows
 * again), then opens the ad the host asked for with setPopupAppId.
 */
class AdListLoadHandler extends Handler {
    private final AdListView view;

    AdListLoadHandler(AdListView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message message) {
        view.hideProgress();
        view.itemList = (AdItemList) message.obj;
        view.adapter.setItemList(view.itemList);
        view.getContext().getSharedPreferences("__tnk_ad__", Context.MODE_PRIVATE).edit()
                .putLong("__tnk_30007_", System.currentTimeMillis()).remove("__tnk_30006_").apply();
        if (view.popupAppId != 0) view.popupHandler.sendEmptyMessage(0);
    }
}
