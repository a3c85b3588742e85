package com.callalin.dominations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as the OS would (README: mvn -B -q test -Dtest=StartApp [-Dlink=URI]):
 * the manifest's launcher activity, or the activity that the manifest picks for a VIEW intent of the
 * given link. Each activity the app starts is started in turn and printed; the engine stand-in prints
 * what the game sends to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String link = System.getProperty("link", "");
        Intent intent;
        if (link.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        }
        for (int started = 0; intent != null && started < 10; started++) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("[os] no activity of the app handles " + intent);
                return;
            }
            System.out.println("[os] starting " + info.activityInfo.name + " with " + intent);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            System.out.println("[app] " + activity.getClass().getName() + (activity.isFinishing() ? " ran and finished" : " is showing"));
            intent = shadowOf(app).getNextStartedActivity();
        }
    }
}
