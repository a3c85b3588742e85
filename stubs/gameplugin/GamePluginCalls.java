package gameplugin;

/**
 * Stand-in for the game's engine plugin (see gameplugin.c beside it): reads what the stand-in
 * library recorded of the calls native methods of kr.co.callalin.npaccount.jnisupport received.
 * The library is loaded by the engine stand-in (com.unity3d.player.UnityPlayerActivity) when it
 * is created.
 */
public class GamePluginCalls {
    /**
     * Every call recorded since the last take, oldest first, each as
     * "Class.Method(pointer, argument, ...)"; clears the record.
     */
    public static native String[] take();
}
