/*
 * Routes push and local notifications either to the game engines or to a system notification. A
 * payload's meta string goes to a Unity object and to Unreal, and a system notification is posted
 * instead when an engine call throws or when the notification is flagged as forced. notify and
 * onLocalPush override hooks of NXPBaseFcmMessagingService, and onMessageReceived keeps the base
 * handling of remote messages.
 */
package kr.co.callalin.npaccount.gcm;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXApplicationUtil;

import kr.co.callalin.npaccount.jnisupport.NXPUnity;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;

public class NXPFcmMessagingService extends NXPBaseFcmMessagingService {

    public NXPFcmMessagingService() {
        super("NXPFcmMessagingService", true);
        ToyLog.d("Init NXPFcmMessagingService");
    }

    @Override
    protected void notify(NXNotification notification, Bundle bundle) {
        ToyLog.d("NXFcm Notification : Engine notifyNotification");

        // When isForce is set, a system notification is posted after the engine calls whether or
        // not they succeed. When it is clear, one is posted only if an engine call throws.
        boolean forceNative = notification.isForce;

        try {
            ToyLog.d("Notify Engine sendMessage");

            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", notification.metaString); //- Unity
            // Both engine calls share one try block, so if the Unity call throws, Unreal is never
            // sent the message.
            NXPUnreal.sendMessageToUnreal(notification.metaString); //- unreal
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            // Forced notifications are posted after the try block instead, so skipping here keeps
            // them from being posted twice.
            if ( !forceNative ) {
                notifyNotification(this, notification, bundle, true);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            if ( !forceNative ) {
                notifyNotification(this, notification, bundle, true);
            }
        }


        if ( forceNative ) {
            notifyNotification(this, notification, bundle, true);
        }
    }

    @Override
    public void onLocalPush(Context applicationContext, Bundle bundle) {
        ToyLog.d("Received local notification on Engine onLocalPush");

        NXNotification notification = new NXNotification(applicationContext,bundle);

        // In the foreground only the engines get the payload and no system notification appears.
        // In the background the last argument is false, where notify passes true.
        if (NXApplicationUtil.isRunningForeground(applicationContext)){
            ToyLog.d("Received local notification on foreground at Engine.");

            NXPUnity.unitySendMessage("NPAccount", "OnReceiveNotification", notification.metaString); //- Unity
            NXPUnreal.sendMessageToUnreal(notification.metaString); //- unreal

        }else{
            notifyNotification(applicationContext, notification,bundle, false);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The base handling runs first; this override only adds a log line after it.
        super.onMessageReceived(remoteMessage);
        
        ToyLog.d("Engine onMessageReceived");
    }
}
