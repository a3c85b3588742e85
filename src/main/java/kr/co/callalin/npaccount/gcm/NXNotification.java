package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

import com.callalin.nxgcmnoti.GcmIntentService;

/**
 * A push as the FCM services read it: the GCM handler's notification model (message, meta with
 * force/openStore/subject, msgType, senderNPSN, and the manifest's icon and colour), so that both
 * paths read a push the same way and post the same notification.
 */
public class NXNotification extends GcmIntentService.NXNotification {

    public NXNotification(Context context, Bundle extras) {
        super(context, extras);
    }
}
