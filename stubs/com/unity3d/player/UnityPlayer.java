package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer (the engine is not part of this project).
 * UnitySendMessage prints and records each message instead of handing it to a game object.
 */
public class UnityPlayer {
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[] {gameObject, method, message});
        }
        System.out.println("[engine] " + gameObject + "." + method + "(" + message + ")");
    }
}
