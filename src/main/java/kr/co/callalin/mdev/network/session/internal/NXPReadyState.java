package kr.co.callalin.mdev.network.session.internal;

/**
 * The session socket's connection state.
 */
public enum NXPReadyState {
    NOT_YET_CONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED
}
