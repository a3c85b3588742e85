package kr.co.callalin.mdev.network.session.socket.model;

/**
 * A message pushed by the session server, read from its JSON text with Gson.
 */
public class NXPSessionMessage {
    public String id;
    public String type;
    /**
     * Epoch milliseconds as the server sent them; empty for debug messages.
     */
    public String publishTimestamp;
    /**
     * A JSON text.
     */
    public String payload;
    public long npsn;

    public NXPSessionMessage() {
    }

    public NXPSessionMessage(String type, String payload) {
        this.type = type;
        this.payload = payload;
    }
}
