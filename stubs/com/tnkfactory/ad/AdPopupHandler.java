package com.tnkfactory.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Stand-in for the ad network SDK's AdPopupHandler (the SDK is not part of this project): opens the popup ad once. */
class AdPopupHandler extends Handler {
    private final AdListView view;

    AdPopupHandler(AdListView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message message) {
        AdItem item = view.itemList.findItem(view.popupAppId);
        AdListView.clearPopupAppId(view);
        if (item != null) AdListView.openItem(view, item);
    }
}
