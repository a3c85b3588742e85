/*
 * Same permission flow as the other launchers, with the handler built with false. At the end
 * MainActivity is started without a deep link, so MainActivity.handleDeepLink finds no extra and
 * sends nothing to Unity.
 */
package com.callalin.dominations;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

public class DomLauncher extends LauncherClass {

	private AndroidMPermsHandler m_permissions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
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
	    // An empty grantResults array, as delivered when the request is interrupted, takes the
	    // denial branch. Otherwise only the first entry decides, and a grant asks the handler to
	    // check again.
	    if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
	    	m_permissions.ShowDeniedRational();
		}
	    else
	    	m_permissions.CheckAndRequestPermissions();
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code SETTINGS_RESULT runs the check again; request code 0 ends the launcher.
		if (requestCode == AndroidMPermsHandler.SETTINGS_RESULT)
			m_permissions.CheckAndRequestPermissions();
		
		if(requestCode == 0)
			finish();
	}

	@Override
	public void StartMainActivity() {
	    Intent i = new Intent(this, com.callalin.dominations.MainActivity.class);
	    this.startActivity(i);
	    finish();
	}
}
