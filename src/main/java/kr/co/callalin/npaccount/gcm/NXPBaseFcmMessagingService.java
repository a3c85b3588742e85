package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXApplicationUtil;
import com.callalin.nxgcmnoti.GcmIntentService;

import java.util.Map;

/**
 * The FCM service's common part: turns a received push into an NXNotification, drops pushes of
 * another group, and hands the rest to the game (notify) while the app is in the foreground, or
 * posts them as system notifications otherwise.
 */
public abstract class NXPBaseFcmMessagingService extends FirebaseMessagingService {

    private final String serviceName;
    /**
     * When set, pushes received in the foreground go to notify(); when not, every push is posted
     * as a system notification.
     */
    private final boolean notifyInForeground;

    public NXPBaseFcmMessagingService(String serviceName, boolean notifyInForeground) {
        this.serviceName = serviceName;
        this.notifyInForeground = notifyInForeground;
    }

    /**
     * A server push received while the app is in the foreground.
     */
    protected abstract void notify(NXNotification notification, Bundle bundle);

    /**
     * A push scheduled on the device, handed on by the SDK.
     */
    public abstract void onLocalPush(Context applicationContext, Bundle bundle);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        NXNotification notification = new NXNotification(this, bundle);

        // Same rule as the GCM handler: a positive type must equal the manifest group.
        if (notification.type > 0 && GcmIntentService.getNotiGroup(this) != notification.type) {
            ToyLog.d(serviceName + " : push of group " + notification.type + " dropped");
            return;
        }

        if (notifyInForeground && NXApplicationUtil.isRunningForeground(this)) {
            notify(notification, bundle);
        } else {
            notifyNotification(this, notification, bundle, true);
        }
    }

    /**
     * Posts the push as a system notification, as the GCM handler does.
     */
    protected void notifyNotification(Context context, NXNotification notification, Bundle bundle, boolean isServerPush) {
        ToyLog.d(serviceName + " : notifyNotification " + (isServerPush ? "server push" : "local push"));
        GcmIntentService.sendNotification(context, notification);
    }
}
