package com.tnkfactory.ad;

import android.content.DialogInterface;

/** Stand-in for the ad network SDK's TitleMenuCancelListener (the SDK is not part of this project): the title menu's Cancel closes the menu only. */
class TitleMenuCancelListener implements DialogInterface.OnClickListener {

    TitleMenuCancelListener(AdListView view) {
    }

    public void onClick(DialogInterface dialog, int which) {
        AdListView.cancelMenu();
    }
}
