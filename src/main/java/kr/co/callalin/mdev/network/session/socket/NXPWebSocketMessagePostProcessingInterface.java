package kr.co.callalin.mdev.network.session.socket;

/**
 * Tells a server ack apart from a server message.
 */
public interface NXPWebSocketMessagePostProcessingInterface {
    boolean isServerAck(String textMessage);
}
