package com.tnkfactory.ad;

import android.content.Context;
import android.content.DialogInterface;

/** Stand-in for the ad network SDK's ItemMenuPositiveListener (the SDK is not part of this project): the item menu's Details opens the ad, if the list still has it. */
class ItemMenuPositiveListener implements DialogInterface.OnClickListener {
    private final AdListView view;
    private Context context;
    private long appId;

    ItemMenuPositiveListener(AdListView view) {
        this.view = view;
    }

    ItemMenuPositiveListener withApp(Context context, long appId) {
        this.context = context;
        this.appId = appId;
        return this;
    }

    public void onClick(DialogInterface dialog, int which) {
        AdItem item = view.itemList.findItem(appId);
        if (item == null) TnkUtils.showMessage(context, ErrorMessages.getInstance().adUnavailableMessage);
        else AdListView.openItem(view, item);
    }
}
