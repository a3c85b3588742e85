package com.callalin.core.socket;

import com.callalin.core.socket.callback.SessionMessageObserver;

import java.util.Map;

/**
 * A session socket that NXPWebSocket creates by class name and drives from the main thread.
 */
public interface WebSocketInterface {
    void initialize(String uuid);

    void registerMessageObserver(SessionMessageObserver sessionMessageObserver);

    void setDebuggingMode(boolean debuggingMode);

    void setUserInfo(Map<String, Object> mapInfo) throws IllegalArgumentException;

    void skipServerAckProcessing(boolean skip);

    void unregisterMessageObserver(SessionMessageObserver sessionMessageObserver);
}
