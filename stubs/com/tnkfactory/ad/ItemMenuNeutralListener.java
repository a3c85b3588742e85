package com.tnkfactory.ad;

import android.content.Context;
import android.content.DialogInterface;

/** Stand-in for the ad network SDK's ItemMenuNeutralListener (the SDK is not part of this project): the item menu's Help shows how rewards are earned. */
class ItemMenuNeutralListener implements DialogInterface.OnClickListener {
    private Context context;

    ItemMenuNeutralListener(AdListView view) {
    }

    ItemMenuNeutralListener withContext(Context context) {
        this.context = context;
        return this;
    }

    public void onClick(DialogInterface dialog, int which) {
        TnkUtils.showMessage(context, ErrorMessages.getInstance().helpMessage);
    }
}
