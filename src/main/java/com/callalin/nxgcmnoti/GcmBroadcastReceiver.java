package com.callalin.nxgcmnoti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM messages (com.google.android.c2dm.intent.RECEIVE) and hands them to
 * GcmIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new GcmIntentService(context).onHandleIntent(intent);
    }
}
