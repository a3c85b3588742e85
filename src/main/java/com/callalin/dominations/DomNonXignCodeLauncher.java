/*
 * Permission launcher like DomLauncher, with the handler built with false, that also forwards the
 * launching intent's data URI to MainActivity as the bhgDeepLink extra.
 */
package com.callalin.dominations;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class DomNonXignCodeLauncher extends LauncherClass {
	
	private AndroidMPermsHandler m_permissions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Logged before super.onCreate, so it appears on every platform, including those that skip
		// the permission step.
		Log.d("PERMS_TEST", "On create of launcher class");

		super.onCreate(savedInstanceState);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			StartMainActivity();
			return;
		}

		m_permissions = new AndroidMPermsHandler(this, false);
		m_permissions.CheckAndRequestPermissions();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (grantResults.length == 0
				|| grantResults[0] == PackageManager.PERMISSION_DENIED) {
			m_permissions.ShowDeniedRational();
		}
		else
			m_permissions.CheckAndRequestPermissions();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == AndroidMPermsHandler.SETTINGS_RESULT)
			m_permissions.CheckAndRequestPermissions();

		if(requestCode == 0)
			finish();
	}

	@Override
	public void StartMainActivity()
	{
		Intent intent = new Intent(this, com.callalin.dominations.MainActivity.class);
		// getDataString is null when the launcher was started without a data URI; the extra is
		// then null and MainActivity.handleDeepLink skips the Unity call. Otherwise the full URI
		// string is forwarded unchanged.
		intent.putExtra(MainActivity.bhgDeepLinkIntent, getIntent().getDataString());

		startActivity(intent);
		finish();
	}
}
