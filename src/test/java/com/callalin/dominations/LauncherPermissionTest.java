/*
 * Drives both launchers through the READ_PHONE_STATE rationale, denial and settings steps with
 * Robolectric on a device reporting SDK 28. Build.VERSION.SDK_INT is rewritten by reflection
 * before each test and restored afterwards together with the default locale, because both are
 * process-wide and would carry into later tests. Dialog buttons are pressed through click, which
 * idles the main looper so work posted by a button runs before the next assertion. Permission
 * answers are fed by calling onRequestPermissionsResult directly.
 */
package com.callalin.dominations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

/** The launchers' READ_PHONE_STATE flow below SDK 29, and the direct start from SDK 29 on. */
@RunWith(RobolectricTestRunner.class)
public class LauncherPermissionTest {
    /**
     * One denial for a single permission.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};
    private final Application app = RuntimeEnvironment.getApplication();
    private final int sdk = Build.VERSION.SDK_INT;
    private final Locale locale = Locale.getDefault();

    @Before
    public void oldDevice() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
    }

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        Locale.setDefault(locale);
    }

    private static AlertDialog dialog() {
        // The most recent AlertDialog Robolectric saw shown; each step asserts on the newest one.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(int which) {
        dialog().getButton(which).performClick();
        // Runs work the button posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rationaleRequestGrantStartsMainActivity() {
        ActivityController<DomLauncher> launcher = Robolectric.buildActivity(DomLauncher.class).setup();
        // After setup the launcher is expected to show the rationale dialog already.
        assertEquals("Permissions", shadowOf(dialog()).getTitle().toString());
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("PHONE:"));
        click(AlertDialog.BUTTON_POSITIVE);
        // Pressing the positive button is expected to ask the system for READ_PHONE_STATE.
        ShadowActivity.PermissionsRequest request = shadowOf(launcher.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        // Granted in the shadow as well as in the result, so any recheck by the launcher also sees
        // the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        launcher.get().onRequestPermissionsResult(0, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launcher is expected to finish after handing over to MainActivity.
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void deniedTwiceOffersSettingsAndCheckingAgainOnReturn() {
        // French locale, so the dialog texts below are the French strings.
        Locale.setDefault(Locale.FRENCH);
        ActivityController<DomNonXignCodeLauncher> launcher = Robolectric.buildActivity(DomNonXignCodeLauncher.class).setup();
        assertEquals("Autorisations Requises", shadowOf(dialog()).getTitle().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        String[] perms = {Manifest.permission.READ_PHONE_STATE};

        // First denial: declined dialog with OK only, which asks the system again.
        launcher.get().onRequestPermissionsResult(0, perms, DENIED);
        // "D'accord" is the French OK text.
        assertEquals("D'accord", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(android.view.View.GONE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(perms[0], shadowOf(launcher.get()).getLastRequestedPermission().requestedPermissions[0]);

        // Second denial (an empty grant array counts as one): Settings and Exit.
        launcher.get().onRequestPermissionsResult(0, perms, new int[0]);
        assertEquals("Paramètres", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Quitter", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(launcher.get()).getNextStartedActivityForResult();
        // Settings opens the app details page for this package, started for a result under
        // SETTINGS_RESULT.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        assertEquals(AndroidMPermsHandler.SETTINGS_RESULT, settings.requestCode);

        // Back from settings with the permission granted: the game starts.
        shadowOf(app).grantPermissions(perms);
        // Result code 0 is RESULT_CANCELED; the game is still expected to start because the
        // permission is now granted.
        shadowOf(launcher.get()).receiveResult(settings.intent, 0, null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // No deep link extra, since the launcher was started without a URI.
        assertNull(next.getStringExtra(MainActivity.bhgDeepLinkIntent));
    }

    @Test
    public void fromSdk29TheLauncherGoesStraightToTheGame() {
        // Overrides the SDK 28 from oldDevice for this test only; restore puts back the real
        // value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        DomLauncher launcher = Robolectric.buildActivity(DomLauncher.class).setup().get();
        // No rationale dialog appears at all from SDK 29.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
