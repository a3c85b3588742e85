package com.callalin.core.socket.callback;

/**
 * Hears each session message as the JSON text the socket received.
 */
public interface SessionMessageObserver {
    void onMessage(String sessionMessage);
}
