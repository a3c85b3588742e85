/*
 * Fans each activity lifecycle event out to the callbacks held in one shared list. Callers add and
 * remove entries through the singleton, and each event method walks the list in insertion order.
 * Because the list is copy-on-write, a callback may add or remove entries during dispatch without
 * disturbing the loop in progress.
 */
package com.callalin.core.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered once on the Application (by NPAccount); hands every activity lifecycle event on to
 * the callbacks added here. A callback may remove itself while an event is dispatched.
 */
public class NXPActivityLifecycleCallbackManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static NXPActivityLifecycleCallbackManager instance;
    /**
     * Copy-on-write means each loop below iterates a snapshot. A callback removed mid-dispatch
     * still gets the current event, and one added mid-dispatch first hears the next event.
     */
    private final List<Application.ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Synchronized so two threads calling at once cannot create two managers with separate
     * callback lists.
     */
    public static synchronized NXPActivityLifecycleCallbackManager getInstance() {
        if (instance == null) {
            instance = new NXPActivityLifecycleCallbackManager();
        }
        return instance;
    }

    /**
     * No duplicate check: adding the same callback twice makes it hear every event twice.
     */
    public void addActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    /**
     * Removes only the first matching entry. A callback added twice stays registered once, and an
     * unknown callback is ignored.
     */
    public void removeActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // An exception thrown by one callback stops the loop, so the callbacks after it miss this
        // event.
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityDestroyed(activity);
        }
    }
}
