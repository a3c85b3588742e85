package kr.co.callalin.mdev.network.session.socket.listener;

import kr.co.callalin.mdev.network.session.socket.model.NXPSessionMessage;

/**
 * Hears each session message on the main thread.
 */
public interface NXPSessionMessageObserver {
    void onMessage(NXPSessionMessage message);
}
