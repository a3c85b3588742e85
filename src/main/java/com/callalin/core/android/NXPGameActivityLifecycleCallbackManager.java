/*
 * Forwards app pause and resume to registered NXPGameActivityLifecycleCallbackInterface listeners
 * as onGameProcessPause and onGameProcessResume. The singleton's constructor looks up the Unity
 * and Unreal main activity classes by reflection and picks one event source for the life of the
 * object. If either class loads, per-activity callbacks from NXPActivityLifecycleCallbackManager
 * are used, and only activities recognised as engine activities trigger dispatch. Otherwise the
 * process-wide lifecycle is observed, so events follow the app entering and leaving the
 * foreground. Listeners live in a shared list that the add and unregister methods change and every
 * dispatch loop reads.
 */
package com.callalin.core.android;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.callalin.core.toylog.ToyLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * NX.GameActivityLifecycleCallbackManager
 *
 */
public class NXPGameActivityLifecycleCallbackManager {
    /**
     * Compared in isUnityActivity against the full names of classes declared inside an activity,
     * as a fallback when the activity does not extend the Unity main activity.
     */
    private static final String UNITY_PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";
    private static final String UNITY_MAIN_ACTIVITY_CLASS_NAME = "com.unity3d.player.UnityPlayerActivity";
    private static final String UNREAL_MAIN_ACTIVITY_CLASS_NAME = "com.epicgames.ue4.GameActivity";
    private static NXPGameActivityLifecycleCallbackManager instance;
    /**
     * Shared by both event sources; copy-on-write storage lets listeners be added or removed from
     * any thread while dispatch reads the list.
     */
    private final List<NXPGameActivityLifecycleCallbackInterface> gameActivityLifecycleCallbackList = new CopyOnWriteArrayList<>();
    /**
     * Null when the engine class is not on the classpath; set once in initialize and read by
     * addLifecycleCallback and isUnityActivity.
     */
    private Class<?> unityClass;
    private Class<?> unrealClass;

    /**
     * Creates the instance lazily; the second null check inside the class lock stops two racing
     * threads from both constructing, which would register the lifecycle hooks twice.
     */
    public static NXPGameActivityLifecycleCallbackManager getInstance() {
        if (instance == null) {
            synchronized (NXPGameActivityLifecycleCallbackManager.class) {
                if (instance == null) {
                    instance = new NXPGameActivityLifecycleCallbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * constructor
     */
    public NXPGameActivityLifecycleCallbackManager() {
        initialize();
    }

    /**
     * initialize
     */
    private void initialize() {
        // The class lookups must run before addLifecycleCallback, because it chooses the event
        // source from whether these fields are null.
        unityClass = getUnityClass();
        unrealClass = getUnrealClass();
        addLifecycleCallback();
    }

    /**
     * return [UnityPlayerActivity]'s Class Instance
     *
     * @return Class
     */
    private Class getUnityClass() {
        // A missing class is turned into null rather than an exception, so apps without Unity fall
        // through to the other checks.
        try {
            return Class.forName(UNITY_MAIN_ACTIVITY_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * return Unreal [GameActivity]'s Class Instance
     *
     * @return Class
     */
    public Class getUnrealClass() {
        try {
            return Class.forName(UNREAL_MAIN_ACTIVITY_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * add ActivityLifecycleCallback
     */
    private void addLifecycleCallback() {
        // Unity / Unreal Case
        if (unityClass != null || unrealClass != null) {
            // Engine case: events come per activity, so pausing or resuming any other activity in
            // the app is not forwarded to the game listeners.
            NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(new NXPActivityLifecycleCallbackAdapter() {

                @Override
                public void onActivityResumed(Activity activity) {
                    // resume
                    if (isUnityActivity(activity) || isUnrealActivity(activity)) {
                        for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                            gameActivityLifecycleCallbackList.get(i).onGameProcessResume();
                        }
                    }
                    super.onActivityResumed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // pause
                    if (isUnityActivity(activity) || isUnrealActivity(activity)) {
                        for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                            gameActivityLifecycleCallbackList.get(i).onGameProcessPause();
                        }
                    }
                    super.onActivityPaused(activity);
                }
            });
            // Returning here keeps the process-wide observer from also being added, which would
            // deliver each pause and resume twice.
            return;
        }

        //Android Native Case
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {

            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                // Process-wide ON_START and ON_STOP describe the whole app coming to or leaving
                // the foreground; all other events are ignored.
                if (event.equals(Lifecycle.Event.ON_START)) {
                    // resume
                    for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                        gameActivityLifecycleCallbackList.get(i).onGameProcessResume();
                    }
                } else if (event.equals(Lifecycle.Event.ON_STOP)) {
                    // pause
                    for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                        gameActivityLifecycleCallbackList.get(i).onGameProcessPause();
                    }
                }
            }
        });
    }

    /**
     * check whether the activity is a Unity activity
     *
     * @param activity activity to check
     * @return boolean
     */
    private boolean isUnityActivity(Activity activity) {
        if (unityClass == null) {
            ToyLog.d("unityClass is null");
            return false;
        }

        // True for the engine activity itself and for any app activity that subclasses it.
        if (unityClass.isAssignableFrom(activity.getClass())) {
            return true;
        }

        // Reflection failures are logged and treated as not a Unity activity instead of stopping
        // dispatch.
        try {
            // if main activity is not unityPlayerActivity.
            Class<?>[] innerClass = activity.getClass().getDeclaredClasses();
            for (Class<?> cls : innerClass) {
                if (UNITY_PLAYER_CLASS_NAME.equals(cls.getName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            ToyLog.e("isUnityClass exception :" + e);
        }
        return false;
    }

    private boolean isUnrealActivity(Activity activity) {
        if (unrealClass == null) {
            ToyLog.d("unrealClass is null");
            return false;
        }
        // Unreal uses only the subclass check, with no nested-class fallback.
        return unrealClass.isAssignableFrom(activity.getClass());
    }

    /**
     * add GameActivityLifecycleCallbackInterface
     *
     * @param callbackInterface callback to add
     */
    public void addGameActivityLifecycleCallbacks(NXPGameActivityLifecycleCallbackInterface callbackInterface) {
        // Duplicate registration is ignored (compared with equals), so a listener receives each
        // event once however often it is added.
        if (gameActivityLifecycleCallbackList.contains(callbackInterface)) {
            return;
        }
        gameActivityLifecycleCallbackList.add(callbackInterface);
    }

    /**
     * unregister GameActivityLifecycleCallbackInterface
     *
     * @param callbackInterface callback to remove
     */
    public void unregisterGameActivityLifecycleCallbacks(NXPGameActivityLifecycleCallbackInterface callbackInterface) {
        // Removing a listener that was never added leaves the list unchanged.
        gameActivityLifecycleCallbackList.remove(callbackInterface);
    }

}
