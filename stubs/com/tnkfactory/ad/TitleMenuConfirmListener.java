package com.tnkfactory.ad;

import android.content.Context;
import android.content.DialogInterface;

/** Stand-in for the ad network SDK's TitleMenuConfirmListener (the SDK is not part of this project): OK in the title menu shows the info view. */
class TitleMenuConfirmListener implements DialogInterface.OnClickListener {
    private final AdListView view;

    TitleMenuConfirmListener(AdListView view) {
        this.view = view;
    }

    /** The info view is built in the wall's own context, so the menu's context is not kept. */
    TitleMenuConfirmListener withContext(Context context) {
        return this;
    }

    public void onClick(DialogInterface dialog, int which) {
        AdListView.showDeviceInfo(view);
    }
}
