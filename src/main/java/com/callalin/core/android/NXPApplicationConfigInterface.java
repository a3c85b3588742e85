package com.callalin.core.android;

/**
 * The servers the SDK talks to and where they are.
 */
public interface NXPApplicationConfigInterface {

    enum ServerType {
        /** The account server: sign-in. */
        Account,
        /** The Arena account API: codes, password reset and change. */
        Arena,
        /** The Arena web pages (create account). */
        ArenaWeb,
        Community,
        Mailbox,
        NexonJapan,
        /** The session socket server. */
        Session
    }

    class ServerURL {
        private final String url;

        public ServerURL(String url) {
            this.url = url;
        }

        /**
         * The base URL, without a trailing separator.
         */
        public String getUrl() {
            return url;
        }
    }

    ServerURL getServerURL(ServerType serverType);
}
