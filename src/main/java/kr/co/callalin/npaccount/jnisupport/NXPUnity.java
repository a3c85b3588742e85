package kr.co.callalin.npaccount.jnisupport;

import com.unity3d.player.UnityPlayer;

/**
 * Sends messages to the Unity engine's game objects.
 */
public class NXPUnity {

    public static void unitySendMessage(String gameObject, String methodName, String message) {
        UnityPlayer.UnitySendMessage(gameObject, methodName, message);
    }
}
