/*
 * Tests the FCM messaging service by creating the class the manifest registers for MESSAGING_EVENT
 * and feeding it intents built like FCM's. The process counts as foreground unless toBackground
 * reports it as cached. In the foreground a push is sent to UnityPlayer.sentMessages, and it is
 * also posted as a notification when its meta sets force. In the background pushes are posted in a
 * channel with a group summary. Pushes with other msgType values are dropped, and local pushes
 * follow the same foreground and background split.
 */
package kr.co.callalin.npaccount.gcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.callalin.npaccount.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NXPFcmMessagingServiceTest {
    private Application app;
    private NotificationManager notificationManager;
    private NXPFcmMessagingService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notificationManager = app.getSystemService(NotificationManager.class);
        // sentMessages is static and outlives each test, so clearing it here keeps the counts
        // below local to one test.
        UnityPlayer.sentMessages.clear();
        // The service the manifest names for FCM's MESSAGING_EVENT, created as the OS does.
        ResolveInfo info = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // The class is looked up from the manifest, so the cast to NXPFcmMessagingService fails if
        // the manifest names another service.
        Class<? extends Service> serviceClass = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        service = (NXPFcmMessagingService) Robolectric.buildService(serviceClass).create().get();
    }

    /** Hands a received push to the service the way the FCM SDK does. */
    private void push(String message, String meta, String msgType) {
        // Across the tests, msgType "0" and "2" are handled while "3" and "5" are dropped.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", message).putExtra("meta", meta)
                .putExtra("msgType", msgType).putExtra("senderNPSN", "1234567890123");
        service.handleIntent(intent);
    }

    private void toBackground() {
        // Reports the app's own process, under its package name, with IMPORTANCE_CACHED, which
        // makes the service treat the app as in the background. setProcesses replaces the whole
        // process list.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[] {app.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /**
     * A local push bundle carries only message and meta, with no msgType.
     */
    private static Bundle localPush(String meta) {
        Bundle bundle = new Bundle();
        bundle.putString("message", "Harvest is ready");
        bundle.putString("meta", meta);
        return bundle;
    }

    @Test
    public void foregroundPushGoesToTheEngineOnly() {
        String meta = "{\"subject\":\"Attack\",\"force\":false}";
        push("Your city is under attack", meta, "2");

        assertEquals(1, UnityPlayer.sentMessages.size());
        // The engine gets the object name "NPAccount", the method "OnReceiveNotification" and the
        // meta string unchanged. The message text itself is not passed.
        assertArrayEquals(new String[] {"NPAccount", "OnReceiveNotification", meta}, UnityPlayer.sentMessages.get(0));
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void forcedForegroundPushAlsoPostsANotification() {
        String meta = "{\"force\":true}";
        push("Maintenance in 10 minutes", meta, "0");

        assertEquals(1, UnityPlayer.sentMessages.size());
        assertEquals(meta, UnityPlayer.sentMessages.get(0)[2]);
        // "force":true adds a notification on top of the engine message, even in the foreground.
        assertEquals(1, shadowOf(notificationManager).size());
    }

    @Test
    public void backgroundPushesArePostedInAChannelWithAGroupSummary() {
        toBackground();
        push("Your city is under attack", "{\"subject\":\"<b>Attack</b>\"}", "2");

        assertEquals(1, shadowOf(notificationManager).size());
        Notification first = shadowOf(notificationManager).getAllNotifications().get(0);
        // The subject "<b>Attack</b>" becomes the title "Attack", so the markup is stripped before
        // the title is set.
        assertEquals("Attack", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your city is under attack", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.nxgcmnoti_icon, first.getSmallIcon().getResId());
        assertEquals(app.getColor(R.color.nxgcmnoti_color), first.color);
        // The channel id and the group key are both the package name.
        assertEquals(app.getPackageName(), first.getChannelId());
        assertEquals(app.getPackageName(), first.getGroup());
        // targetSdk 34: a PendingIntent without FLAG_IMMUTABLE/FLAG_MUTABLE throws on a device.
        assertTrue(first.contentIntent.isImmutable());
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals("com.callalin.dominations.DomAsiaLauncher", open.getComponent().getClassName());

        push("Update now", "{\"openStore\":true}", "2");

        assertTrue(UnityPlayer.sentMessages.isEmpty());
        // Three notifications are active: the two pushes plus one group summary, which appears
        // only once a second push joins the group.
        assertEquals(3, notificationManager.getActiveNotifications().length);
        // The summary is the notification posted under id 1.
        Notification summary = shadowOf(notificationManager).getNotification(1);
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals(app.getString(R.string.nxgcmnoti_summary), summary.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        Notification store = null;
        // The store notification is found by elimination: it is neither the first push nor the
        // summary.
        for (Notification notification : shadowOf(notificationManager).getAllNotifications()) {
            if (notification != first && notification != summary) {
                store = notification;
            }
        }
        // Without a subject the title is the app label; openStore opens the manifest's store URL.
        assertEquals(app.getString(R.string.app_name), store.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent storeIntent = shadowOf(store.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, storeIntent.getAction());
        assertEquals(app.getString(R.string.nxgcmnoti_store_url), storeIntent.getDataString());
    }

    @Test
    public void pushOfAnotherGroupIsDropped() {
        // The first push is msgType 5 in the foreground with force set, and the second is msgType
        // 3 in the background. Both must leave no engine message and no notification.
        push("Other game's news", "{\"force\":true}", "5");
        toBackground();
        push("Other game's news", "{}", "3");

        assertTrue(UnityPlayer.sentMessages.isEmpty());
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void localPushGoesToTheEngineInTheForegroundAndIsPostedInTheBackground() {
        service.onLocalPush(app, localPush("{\"id\":1}"));

        assertEquals(1, UnityPlayer.sentMessages.size());
        assertEquals("{\"id\":1}", UnityPlayer.sentMessages.get(0)[2]);
        assertEquals(0, shadowOf(notificationManager).size());

        toBackground();
        service.onLocalPush(app, localPush("{\"id\":2}"));

        // Still one message in total, because the background local push is only posted. Its text
        // comes from the bundle's message.
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertEquals(1, shadowOf(notificationManager).size());
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Harvest is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
