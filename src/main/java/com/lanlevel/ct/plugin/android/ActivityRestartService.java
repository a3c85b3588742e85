/*
 * A service that relaunches an activity shortly after that activity pauses. The activity binds to
 * it and gets the service object through the binder's getService. On pause, the activity passes
 * itself to onActivityPause, which runs a background task that sleeps two seconds and then
 * restarts the activity's own launch intent on the main thread before stopping the service.
 * START_STICKY asks the system to recreate the service if its process is killed.
 */
package com.lanlevel.ct.plugin.android;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

public class ActivityRestartService extends Service {
    /**
     * One binder instance is returned to every client, and it only hands back this service object,
     * so the cast in the activity works only within the same process.
     */
    private final IBinder mBinder = new ActivityRestartBinder();

    
    public class ActivityRestartBinder extends Binder {
        ActivityRestartService getService() {
            return ActivityRestartService.this;
        }
    }
    
    @Override
    public int onStartCommand(Intent pIntent, int flags, int startId) {
        return START_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent pIntent) {
        return mBinder;
    }
    
    // Waits briefly, then relaunches the paused activity and stops the service.
    private class PostTask extends AsyncTask<AndroidOBBCheckerActivity, Void, AndroidOBBCheckerActivity> {
        @Override
        protected AndroidOBBCheckerActivity doInBackground(AndroidOBBCheckerActivity... pParams) {
            try {
                // This runs off the main thread, so the delay postpones the relaunch without
                // blocking the UI; an interrupt is only logged and cuts the wait short.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only the first argument is used, and onActivityPause always passes exactly one.
            return pParams[0];
        }
        
        @Override
        protected void onPostExecute(AndroidOBBCheckerActivity pContext) {
            // Reusing the intent that launched the activity means the relaunch targets the same
            // component with the same extras.
            Intent intent = pContext.getIntent();
            // Started from the service's context, so it needs a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // By this point the activity has already unbound, so stopping the started state lets
            // the system destroy the service.
            stopSelf();
        }
    }
    
    public void onActivityPause(AndroidOBBCheckerActivity pContext) {      
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        new PostTask().execute(pContext);
    }
}
