package kr.co.callalin.mdev.network.session.internal;

import android.os.Handler;
import android.os.Looper;

import kr.co.callalin.mdev.network.session.internal.callback.NXPTimerEvent;

/**
 * The session socket's ping timer: ticks on the main thread at a fixed interval until cancelled.
 */
public class NXPSessionEventTimer {
    // seconds
    private static final int SEND_PING_INTERVAL = 30;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable sendPingRunnable;

    /**
     * Cancels a running timer, then calls onTick every SEND_PING_INTERVAL seconds.
     */
    public synchronized void startSendPingTimer(final NXPTimerEvent timerEvent) {
        cancelSendPingTimer();
        sendPingRunnable = new Runnable() {
            @Override
            public void run() {
                mainHandler.postDelayed(this, SEND_PING_INTERVAL * 1000L);
                timerEvent.onTick();
            }
        };
        mainHandler.postDelayed(sendPingRunnable, SEND_PING_INTERVAL * 1000L);
    }

    public synchronized void cancelSendPingTimer() {
        if (sendPingRunnable == null) {
            return;
        }
        mainHandler.removeCallbacks(sendPingRunnable);
        sendPingRunnable = null;
    }
}
