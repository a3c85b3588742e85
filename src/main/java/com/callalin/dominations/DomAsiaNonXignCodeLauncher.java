/*
 * Entry activity that, on API level M and later, hands runtime permission checks to an
 * AndroidMPermsHandler built with true; older platforms open NonXignActivity at once. Permission
 * dialog results and returns from started activities both go back to the handler, so the check
 * repeats until it stops requesting.
 */
package com.callalin.dominations;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.callalin.dominations.asia.NonXignActivity;

/**
 * Launcher that clears runtime permissions before opening NonXignActivity. Like DomAsiaLauncher, it
 * passes true to AndroidMPermsHandler.
 */
public class DomAsiaNonXignCodeLauncher extends LauncherClass {
    /**
     * Created only on API level M and later; below that, onCreate returns before assigning it.
     */
    AndroidMPermsHandler m_permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StartMainActivity();
            return;
        }

        m_permissions = new AndroidMPermsHandler(this, true);
        m_permissions.CheckAndRequestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first grant result is read; an empty array, which Android delivers when the
        // request is interrupted, counts as a denial.
        if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            m_permissions.ShowDeniedRational();
        }
        else
            m_permissions.CheckAndRequestPermissions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Returning from request code SETTINGS_RESULT runs the check again; request code 0 closes
        // the launcher.
        if (requestCode == AndroidMPermsHandler.SETTINGS_RESULT)
            m_permissions.CheckAndRequestPermissions();

        if(requestCode == 0)
            finish();
    }

    @Override
    public void StartMainActivity()
    {
        // No extras are passed, so NonXignActivity receives none of this launcher's intent data.
        Intent i = new Intent(this, NonXignActivity.class);
        this.startActivity(i);
        finish();
    }
}
