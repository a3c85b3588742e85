package com.callalin.dominations;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

public class DomAsiaLauncher extends LauncherClass
{
   AndroidMPermsHandler m_permissions;
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Runtime permissions exist from API 23 (M); below that they are granted at install, so no
      // check is needed.
      if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
      {
          // Initialize our permissions handler.
          m_permissions = new AndroidMPermsHandler(this, true);
          // Passing true leaves the handler's required list empty, so this call goes straight to
          // StartMainActivity.
          m_permissions.CheckAndRequestPermissions();
      }
      else
      {
          // Execute start normally
          StartMainActivity();
      }
 }

   /*
  * Callback for the permission request in the run-time.
  * Continues checking permissions if granted, otherwise shows the denied rational.
  * */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults)
  {
      // An empty grantResults, from an interrupted request, counts as a denial. On a grant, the
      // next check either finds nothing missing and starts the game, or requests the next
      // permission.
      if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_DENIED)
      {
          m_permissions.CheckAndRequestPermissions();
      }
      else
      {
          // The user didn't allow the permission.
          m_permissions.ShowDeniedRational();
      }
  }

  /*
   * Catches the activity being returned from the open settings function (AndroidMPermsHandler.SETTINGS_RESULT)
   *
   * */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
      super.onActivityResult(requestCode, resultCode, data);
      if( requestCode == AndroidMPermsHandler.SETTINGS_RESULT )
      {
          // The user may or may not have enabled the permissions in settings, so check them again.
          m_permissions.CheckAndRequestPermissions();
      }
      
      // A result for request code 0 closes this launcher. SETTINGS_RESULT differs from 0, so
      // returning from settings does not close it.
      if (requestCode == 0)
      {
          finish();
      }
  }


  @Override
  public void StartMainActivity()
  {
    Intent intent = new Intent(this, com.callalin.dominations.asia.MainActivity.class);

    startActivity(intent);
    // Finishing removes the launcher, so Back from MainActivity does not return to it.
    finish();
  }
   
}
