package kr.co.callalin.mdev.network.session.internal.callback;

/**
 * Called on each tick of an NXPSessionEventTimer.
 */
public interface NXPTimerEvent {
    void onTick();
}
