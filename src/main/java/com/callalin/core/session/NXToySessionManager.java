package com.callalin.core.session;

import com.callalin.core.session.model.NXToySession;

/**
 * Holds the current session of this process.
 */
public class NXToySessionManager {

    private static NXToySessionManager instance;

    private final NXToySession session = new NXToySession();

    public static synchronized NXToySessionManager getInstance() {
        if (instance == null) {
            instance = new NXToySessionManager();
        }
        return instance;
    }

    /**
     * The current session; never null (an empty one before sign-in).
     */
    public NXToySession getSession() {
        return session;
    }
}
