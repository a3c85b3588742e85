package kr.co.callalin.mdev.network.session.socket;

/**
 * Recognises no server ack, so every text is handled as a server message.
 */
public class NXPWebSocketSkipServerAckMessageProcessing implements NXPWebSocketMessagePostProcessingInterface {
    @Override
    public boolean isServerAck(String textMessage) {
        return false;
    }
}
