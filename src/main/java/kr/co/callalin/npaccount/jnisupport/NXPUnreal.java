package kr.co.callalin.npaccount.jnisupport;

/**
 * Sends messages to the Unreal engine's game code. This game runs on Unity: there is no Unreal
 * engine (NXPGameActivityLifecycleCallbackManager.getUnrealClass() finds none) to hear them, so
 * nothing is sent.
 */
public class NXPUnreal {

    public static void sendMessageToUnreal(String message) {
    }
}
