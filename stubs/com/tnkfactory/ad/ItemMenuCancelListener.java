package com.tnkfactory.ad;

import android.content.DialogInterface;

/** Stand-in for the ad network SDK's ItemMenuCancelListener (the SDK is not part of this project): the item menu's Cancel closes the menu only. */
class ItemMenuCancelListener implements DialogInterface.OnClickListener {

    ItemMenuCancelListener(AdListView view) {
    }

    public void onClick(DialogInterface dialog, int which) {
        AdListView.cancelMenu();
    }
}
