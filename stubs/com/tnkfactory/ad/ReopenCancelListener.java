package com.tnkfactory.ad;

import android.content.DialogInterface;

/** Stand-in for the ad network SDK's ReopenCancelListener (the SDK is not part of this project): Cancel on "already installed" leaves the ad closed. */
class ReopenCancelListener implements DialogInterface.OnClickListener {

    ReopenCancelListener(AdListView view) {
    }

    public void onClick(DialogInterface dialog, int which) {
        AdListView.cancelMenu();
    }
}
