package com.callalin.dominations;

import android.app.Activity;

/**
 * Base of the launcher activities: AndroidMPermsHandler calls StartMainActivity once every
 * required permission is granted.
 */
public abstract class LauncherClass extends Activity {
	public abstract void StartMainActivity();
}
