/*
 * Exercises the game shell under Robolectric: deep links handed to the engine, the Asia launchers
 * and their game activities, runtime permission answers routed back through NPAccount, cache
 * removal after a package update, the OBB checker restarting itself, and game pause and resume
 * callbacks. Engine traffic is read from the messages UnityPlayer records, cleared before each
 * test and rendered as target.method:argument strings. Activities started by a launcher are taken
 * from the application's started-activity queue with nextStarted, and that Intent is then used to
 * build the next activity, so each test follows the same hand-over the app makes.
 */
package com.callalin.dominations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.callalin.core.android.NXPGameActivityLifecycleCallbackInterface;
import com.callalin.core.android.NXPGameActivityLifecycleCallbackManager;
import com.lanlevel.ct.plugin.android.ActivityRestartService;
import com.lanlevel.ct.plugin.android.AndroidOBBCheckerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;

/** Deep links, the Asia activities, the update receiver, the OBB restart and the game lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearEngine() {
        // The record is static, so without this, messages from earlier tests would shift the
        // expected lists.
        UnityPlayer.sentMessages.clear();
    }

    private List<String> engineMessages() {
        List<String> list = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages) {
            list.add(m[0] + "." + m[1] + ":" + m[2]);
        }
        return list;
    }

    private Intent nextStarted(Class<?> expected) {
        // Consumes the intent from the queue, so the next call sees the following start.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void deepLinkThroughTheNonXignLauncherReachesTheEngine() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("dominations://raid/42"));
        // The launcher is expected to pass the VIEW URI on in the intent that starts MainActivity.
        Robolectric.buildActivity(DomNonXignCodeLauncher.class, view).setup();
        // Building MainActivity from the launcher's intent delivers the link during setup.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
        assertEquals(List.of("DeepLinkHandler.onDeeplink:dominations://raid/42"), engineMessages());

        // A later link arriving through onNewIntent as the bhgDeepLinkIntent extra is sent as
        // well.
        game.newIntent(new Intent(app, MainActivity.class).putExtra(MainActivity.bhgDeepLinkIntent, "dominations://war"));
        assertEquals("DeepLinkHandler.onDeeplink:dominations://war", engineMessages().get(1));

        // Without a URI nothing is sent.
        Robolectric.buildActivity(DomNonXignCodeLauncher.class).setup();
        Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
        // The count stays at the two messages sent above.
        assertEquals(2, engineMessages().size());
    }

    @Test
    public void asiaLaunchersOpenTheirGameActivitiesAndLinksReachTheEngineOncePerIntent() {
        Robolectric.buildActivity(DomAsiaNonXignCodeLauncher.class).setup();
        // Each Asia launcher opens its own game activity.
        nextStarted(com.callalin.dominations.asia.NonXignActivity.class);
        Robolectric.buildActivity(DomAsiaLauncher.class).setup();
        Intent start = nextStarted(com.callalin.dominations.asia.MainActivity.class);
        Robolectric.buildActivity(com.callalin.dominations.asia.MainActivity.class, start).setup();
        // Started plainly by its launcher, the Asia game activity sends no deep link.
        assertTrue(engineMessages().isEmpty());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("dominationsasia://event/7"));
        // Confirms through the manifest that the dominationsasia scheme resolves to the Asia
        // MainActivity.
        ComponentName handler = view.resolveActivity(app.getPackageManager());
        assertEquals(com.callalin.dominations.asia.MainActivity.class.getName(), handler.getClassName());
        ActivityController<com.callalin.dominations.asia.MainActivity> game =
                Robolectric.buildActivity(com.callalin.dominations.asia.MainActivity.class, view).setup();
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dominationsasia://event/8")));
        // One message per intent in arrival order: the creating intent, then the new one.
        assertEquals(List.of("DeepLinkHandler.onDeeplink:dominationsasia://event/7",
                "DeepLinkHandler.onDeeplink:dominationsasia://event/8"), engineMessages());
    }

    @Test
    public void permissionResultsGoBackToTheListenerThatAsked() {
        List<NXToyRuntimePermissionResultExt> results = new ArrayList<>();
        com.callalin.dominations.asia.NonXignActivity game =
                Robolectric.buildActivity(com.callalin.dominations.asia.NonXignActivity.class).setup().get();
        String[] perms = {android.Manifest.permission.READ_PHONE_STATE};
        // results::add collects what NPAccount hands back for this request.
        NPAccount.getInstance(game).requestRuntimePermissions(game, perms, results::add);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(perms, request.requestedPermissions);

        // A result under another request code is not this request's answer and is expected to be
        // dropped.
        game.onRequestPermissionsResult(request.requestCode + 1, perms, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(results.isEmpty());
        game.onRequestPermissionsResult(request.requestCode, perms, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, results.size());
        assertArrayEquals(perms, results.get(0).permissions);
        assertArrayEquals(new int[] {PackageManager.PERMISSION_GRANTED}, results.get(0).grantResults);
        // An answer is delivered once.
        game.onRequestPermissionsResult(request.requestCode, perms, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(1, results.size());
    }

    @Test
    public void packageReplacedDeletesTheExternalCache() throws Exception {
        File cache = app.getExternalCacheDir();
        // A nested file makes sure the receiver has to remove a non-empty tree.
        assertTrue(new File(cache, "bundles").mkdirs());
        assertTrue(new File(cache, "bundles/level1.bin").createNewFile());
        // setPackage limits the broadcast to this app, whose receiver is expected to delete the
        // external cache.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The cache directory itself is gone, not just emptied.
        assertFalse(cache.exists());
    }

    @Test
    public void obbCheckerRestartsItselfAfterGoingToTheBackground() throws Exception {
        ActivityRestartService service = Robolectric.buildService(ActivityRestartService.class).create().get();
        ComponentName name = new ComponentName(app, ActivityRestartService.class);
        // Lets bindService in the app return this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(null));
        ActivityController<AndroidOBBCheckerActivity> controller = Robolectric.buildActivity(AndroidOBBCheckerActivity.class).setup();
        AndroidOBBCheckerActivity activity = AndroidOBBCheckerActivity.getInstance();
        // getInstance is expected to return the running activity, which the restart calls below
        // use.
        assertEquals(controller.get(), activity);

        activity.startRestartService();
        // Runs posted work so the service start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, shadowOf(app).getNextStartedService().getComponent());
        activity.restartActivity();
        // restartActivity sends the task to the background before the service relaunches it.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        controller.pause();

        Intent restart = null;
        // Polls up to 50 times at 100 ms, about 5 s, giving the service time to relaunch the
        // activity.
        for (int i = 0; i < 50 && restart == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            restart = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(restart);
        assertEquals(AndroidOBBCheckerActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TOP clears activities above an existing instance instead of stacking another copy.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The service is expected to stop itself once the relaunch is done.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void gameLifecycleFollowsTheEngineActivity() {
        List<String> heard = new ArrayList<>();
        NXPGameActivityLifecycleCallbackInterface callback = new NXPGameActivityLifecycleCallbackInterface() {
            @Override
            public void onGameProcessResume() {
                heard.add("resume");
            }

            @Override
            public void onGameProcessPause() {
                heard.add("pause");
            }
        };
        NXPGameActivityLifecycleCallbackManager.getInstance().addGameActivityLifecycleCallbacks(callback);
        // Registered twice, yet only one resume and one pause are heard: a duplicate registration
        // is delivered once.
        NXPGameActivityLifecycleCallbackManager.getInstance().addGameActivityLifecycleCallbacks(callback);
        ActivityController<com.callalin.dominations.asia.MainActivity> game =
                Robolectric.buildActivity(com.callalin.dominations.asia.MainActivity.class).setup();
        // A launcher is no engine activity.
        Robolectric.buildActivity(DomAsiaLauncher.class).setup().pause();
        // Pausing the game activity yields the single "pause"; unregistering next keeps the
        // following resume unheard.
        game.pause();
        NXPGameActivityLifecycleCallbackManager.getInstance().unregisterGameActivityLifecycleCallbacks(callback);
        game.resume();
        // The first "resume" comes from setting up the game activity.
        assertEquals(List.of("resume", "pause"), heard);
    }
}
