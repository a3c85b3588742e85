package com.callalin.stub.sessionserver;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the session server that pushes messages to the session socket
 * (NXPWebSocketManager). A Java-WebSocket server on 127.0.0.1: it answers LINK with LINK_ACK and
 * UNLINK with UNLINK_ACK (unless told not to ack), records the path of each connection and every JSON
 * text it receives, and pushes the messages it is given to all open connections.
 */
public class SessionServer extends WebSocketServer {
    private final List<String> openedPaths = new CopyOnWriteArrayList<>();
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile boolean ackLinks = true;
    private volatile CountDownLatch pongs = new CountDownLatch(0);

    private SessionServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
        // Pings only when a test asks for a round trip.
        setConnectionLostTimeout(0);
    }

    /**
     * Starts a server on the port (0: any free port) and waits until it listens.
     */
    public static SessionServer start(int port) throws InterruptedException {
        SessionServer server = new SessionServer(port);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("session server did not start on port " + port);
        }
        return server;
    }

    /**
     * Points the session socket here: the settings' session.port becomes this server's port.
     */
    public void pointClientHere() {
        System.setProperty("session.port", String.valueOf(getPort()));
    }

    /**
     * When false, LINK and UNLINK get no ack.
     */
    public void setAckLinks(boolean ackLinks) {
        this.ackLinks = ackLinks;
    }

    public void push(String message) {
        broadcast(message);
    }

    /**
     * Closes every open connection from the server's side; the server keeps listening.
     */
    public void closeConnections() {
        for (WebSocket connection : getConnections()) {
            connection.close(CloseFrame.GOING_AWAY, "server closing");
        }
    }

    /**
     * Pings every open connection and waits for the pongs: a client answers a ping after it has
     * handled every text sent before it, and the server reads the client's earlier texts first.
     */
    public void roundTrip() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(getConnections().size());
        pongs = latch;
        for (WebSocket connection : getConnections()) {
            connection.sendPing();
        }
        if (!latch.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("no pong from the session socket");
        }
    }

    /**
     * The resource path of each connection opened so far, in order.
     */
    public List<String> openedPaths() {
        return new ArrayList<>(openedPaths);
    }

    /**
     * The texts received so far whose "type" is the given one, in order.
     */
    public List<JSONObject> received(String type) {
        List<JSONObject> messages = new ArrayList<>();
        for (JSONObject message : received) {
            if (type.equals(message.optString("type"))) {
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Waits until count texts of the type have arrived; false when the time runs out.
     */
    public boolean awaitReceived(String type, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (received(type).size() < count) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    /**
     * Waits until count connections have been opened; false when the time runs out.
     */
    public boolean awaitOpened(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (openedPaths.size() < count) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        openedPaths.add(handshake.getResourceDescriptor());
    }

    @Override
    public void onMessage(WebSocket connection, String text) {
        JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            return;
        }
        received.add(message);

        String type = message.optString("type");
        if (ackLinks && ("LINK".equals(type) || "UNLINK".equals(type))) {
            connection.send("{\"type\":\"" + type + "_ACK\"}");
        }
    }

    @Override
    public void onWebsocketPong(WebSocket connection, Framedata frame) {
        pongs.countDown();
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket connection, Exception exception) {
        // A failed start is reported by start(); errors on a connection close it.
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
