/*
 * Holds the one SDK entry point that game activities forward their lifecycle, new-intent and
 * permission callbacks to. The first activity of an application registers a shared
 * lifecycle-callback manager with that application. Each permission request gets its own request
 * code, mapped to the listener that waits for it, and the answer is routed back to that listener
 * by its code.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.toylog.ToyLog;

import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;
import kr.co.callalin.npaccount.jnisupport.NPRuntimePermissionListenerJNISupport;

/**
 * The account SDK's front, as far as the game activities use it.
 */
public class NPAccount {
    /**
     * Created lazily by getInstance, which does not use its context argument.
     */
    private static NPAccount instance;
    private Application lifecycleApplication;
    private final SparseArray<NPRuntimePermissionListenerJNISupport> permissionListeners = new SparseArray<>();
    /**
     * Request codes count up from this value, one per request, so that answers can be told apart.
     */
    private int nextPermissionRequestCode = 0x4E50;

    public static synchronized NPAccount getInstance(Context context) {
        if (instance == null) {
            instance = new NPAccount();
        }
        return instance;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ToyLog.d("onActivityCreated : " + activity);
        // Comparing the applications keeps the manager from being registered twice for the same
        // application, while a different application object registers it again.
        if (lifecycleApplication != activity.getApplication()) {
            lifecycleApplication = activity.getApplication();
            NXPActivityLifecycleCallbackManager manager = NXPActivityLifecycleCallbackManager.getInstance();
            lifecycleApplication.registerActivityLifecycleCallbacks(manager);
            // The activity that registers has already been created.
            manager.onActivityCreated(activity, savedInstanceState);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ToyLog.d("onActivityResult : " + requestCode + ", " + resultCode);
    }

    public void onNewIntent(Intent intent) {
        ToyLog.d("onNewIntent : " + intent);
    }

    public void requestRuntimePermissions(Activity activity, String[] permissions, NPRuntimePermissionListenerJNISupport listener) {
        int requestCode = nextPermissionRequestCode++;
        permissionListeners.put(requestCode, listener);
        activity.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        NPRuntimePermissionListenerJNISupport listener = permissionListeners.get(requestCode);
        ToyLog.d("onRequestPermissionsResult : " + requestCode + ", listener " + listener);
        if (listener != null) {
            // Removing the entry before the call means each listener hears only once, and an
            // answer with an unknown or already answered code is only logged.
            permissionListeners.remove(requestCode);
            listener.onResult(new NXToyRuntimePermissionResultExt(permissions, grantResults));
        }
    }
}
