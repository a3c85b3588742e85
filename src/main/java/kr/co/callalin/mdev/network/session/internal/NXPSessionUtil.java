package kr.co.callalin.mdev.network.session.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State checks and JSON parsing for the session socket.
 */
public class NXPSessionUtil {

    public static boolean isConnected(NXPReadyState readyState) {
        return readyState == NXPReadyState.CONNECTED;
    }

    public static boolean isNotConnected(NXPReadyState readyState) {
        return !isConnected(readyState);
    }

    /**
     * True while a connection is being made, is open or is being closed: a new connect must wait.
     */
    public static boolean canNotConnectable(NXPReadyState readyState) {
        return readyState == NXPReadyState.CONNECTING
                || readyState == NXPReadyState.CONNECTED
                || readyState == NXPReadyState.DISCONNECTING;
    }

    public static boolean canDisconnectable(NXPReadyState readyState) {
        return readyState == NXPReadyState.CONNECTED || readyState == NXPReadyState.CONNECTING;
    }

    public static boolean canNotDisconnectable(NXPReadyState readyState) {
        return !canDisconnectable(readyState);
    }

    /**
     * Null for null text or text that is not a JSON object.
     */
    public static JSONObject stringToJsonObject(String text) {
        if (text == null) {
            return null;
        }

        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
