package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unity engine's player activity: a plain Activity, so the game activities
 * built on it run without the engine. Like the engine, it loads the game's plugin library when it
 * is created.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The game's plugin library (its stand-in: stubs/gameplugin/gameplugin.c).
        System.loadLibrary("gameplugin");
    }
}
