/*
 * A Unity player activity that can have ActivityRestartService relaunch it. startRestartService
 * starts and binds the service, and the connection callback stores the service object. The next
 * onPause hands the activity to the service, then unbinds and clears the reference, so the
 * hand-off happens once per binding. restartActivity sends the task to the back, which pauses the
 * activity and so triggers that hand-off. A static field keeps the most recently created instance
 * for getInstance.
 */
package com.lanlevel.ct.plugin.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.prime31.UnityPlayerNativeActivity;

public class AndroidOBBCheckerActivity extends UnityPlayerNativeActivity {
    /**
     * This is set in onCreate and never cleared, so it can still point to an instance that has
     * since been destroyed.
     */
    private static AndroidOBBCheckerActivity mCurrentActivity = null;
    private boolean mServiceIsBound;
    private ActivityRestartService mRestartService;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentActivity = this;
        mRestartService = null;
        mServiceIsBound = false;
    }

    @Override
    public void onPause(){
        super.onPause();
        // When the restart service is bound, hand it this activity so it can relaunch it.
        if(mServiceIsBound) {
            mRestartService.onActivityPause(this);
            // Clearing the flag before unbinding means later pauses do nothing until
            // startRestartService binds again.
            mServiceIsBound = false;
            unbindService(mConnection);
            mRestartService = null;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName pClassName, IBinder pService) {
            // This cast relies on the service's onBind returning its own ActivityRestartBinder.
            ActivityRestartService.ActivityRestartBinder serviceBinder = (ActivityRestartService.ActivityRestartBinder) pService;
            mRestartService =  serviceBinder.getService();
            mServiceIsBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName pClassName) {
            // This runs when the service's process dies, not on unbind; clearing the flag stops
            // onPause from calling a dead service.
            mServiceIsBound = false;
            mRestartService = null;
        }
    };

    public void startRestartService(){
        Intent intent = new Intent(this,ActivityRestartService.class);
        // Starting the service as well as binding it keeps it alive after onPause unbinds, until
        // PostTask calls stopSelf.
        startService(intent);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    
    public void restartActivity() {
        // Passing true moves the task back even when this activity is not the task's root.
        moveTaskToBack(true);
    }

    public static AndroidOBBCheckerActivity getInstance() {
        return mCurrentActivity;
    }
}
