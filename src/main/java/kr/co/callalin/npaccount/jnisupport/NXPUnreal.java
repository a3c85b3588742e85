package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.android.NXPGameActivityLifecycleCallbackManager;

/**
 * Sends messages to the Unreal engine's game code. A game without the Unreal engine has no one to
 * hear them, and then nothing is sent.
 */
public class NXPUnreal {

    public static void sendMessageToUnreal(String message) {
        if (NXPGameActivityLifecycleCallbackManager.getInstance().getUnrealClass() == null) {
            return;
        }
        SendMessageToUnreal(message);
    }

    // The native side lives in the Unreal engine plugin.
    private static native void SendMessageToUnreal(String message);
}
