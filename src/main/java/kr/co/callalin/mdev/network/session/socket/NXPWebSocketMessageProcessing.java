/*
 * Decides whether a socket text is a server ack by parsing it as a JSON object and comparing its
 * message-type field with NXPWebSocketManager's link and unlink keys.
 */
package kr.co.callalin.mdev.network.session.socket;

import org.json.JSONObject;

import kr.co.callalin.mdev.network.session.internal.NXPSessionUtil;

/**
 * A text is a server ack when its type is LINK_ACK or UNLINK_ACK.
 */
public class NXPWebSocketMessageProcessing implements NXPWebSocketMessagePostProcessingInterface {
    @Override
    public boolean isServerAck(String textMessage) {
        JSONObject jsonMessage = NXPSessionUtil.stringToJsonObject(textMessage);
        // Null text, or text that is not a JSON object, is handled as a message and not as an ack.
        if (jsonMessage == null) {
            return false;
        }

        String messageType = jsonMessage.optString(NXPWebSocketManager.KEY_MESSAGE_TYPE);
        return NXPWebSocketManager.KEY_LINK.equals(messageType) || NXPWebSocketManager.KEY_UNLINK.equals(messageType);
    }
}
