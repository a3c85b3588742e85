package com.callalin.core.android;

/**
 * Told when the game's process comes to the foreground or leaves it.
 */
public interface NXPGameActivityLifecycleCallbackInterface {
    void onGameProcessResume();

    void onGameProcessPause();
}
