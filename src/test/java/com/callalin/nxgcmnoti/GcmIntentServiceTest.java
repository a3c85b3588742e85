/*
 * Checks push handling on the Robolectric application. One test sends the GCM RECEIVE broadcast
 * and verifies that only GcmBroadcastReceiver is registered for it, then that it sends nothing to
 * UnityPlayer and posts no notification. The other test calls GcmIntentService.onLocalPush
 * directly and checks that a notification is posted only when the device is not interactive. setUp
 * clears the static UnityPlayer.sentMessages so that messages from earlier tests cannot count.
 */
package com.callalin.nxgcmnoti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private Application app;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notificationManager = app.getSystemService(NotificationManager.class);
        UnityPlayer.sentMessages.clear();
    }

    /**
     * Builds push extras with a fixed message text and msgType, where only meta varies; the
     * message text is what a posted notification must show.
     */
    private static Bundle push(String meta) {
        Bundle extras = new Bundle();
        extras.putString("message", "Harvest is ready");
        extras.putString("meta", meta);
        extras.putString("msgType", "2");
        return extras;
    }

    @Test
    public void gcmMessageReachesTheHandlerWhichStandsAsideForFcm() {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName()).putExtras(push("{\"force\":true}"));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // The manifest must route this action within the app package to exactly one receiver.
        assertEquals(1, receivers.size());
        assertEquals(GcmBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);

        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        // firebase-messaging is in the build: the FCM service handles pushes, GCM does nothing.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void localPushIsPostedOnlyInTheBackground() {
        // The device is interactive by default here, so this first local push posts nothing.
        GcmIntentService.onLocalPush(app, push("{}"));
        assertEquals(0, shadowOf(notificationManager).size());

        // With the screen off the app does not count as foreground.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        GcmIntentService.onLocalPush(app, push("{}"));

        assertEquals(1, shadowOf(notificationManager).size());
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Harvest is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A local push becomes only a notification; nothing is sent to UnityPlayer.
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }
}
