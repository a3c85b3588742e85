package com.tnkfactory.ad;

import android.content.DialogInterface;

/** Stand-in for the ad network SDK's ReopenConfirmListener (the SDK is not part of this project): OK on "already installed" opens the ad anyway. */
class ReopenConfirmListener implements DialogInterface.OnClickListener {
    private final AdListView view;
    private final AdItem item;

    ReopenConfirmListener(AdListView view, AdItem item) {
        this.view = view;
        this.item = item;
    }

    public void onClick(DialogInterface dialog, int which) {
        AdListView.openItem(view, item);
    }
}
