/*
 * Keeps one WebSocket client connected to a session server whose URL ends with the device uuid,
 * and turns its text frames into observer callbacks posted on the main thread. initialize records
 * the uuid, hooks game pause and resume to disconnect and reconnect, and opens the first
 * connection; after that, close and error events feed a retry schedule run on the main-thread
 * handler. readyState, written under lock, gates sends, the ping timer and reconnects. Incoming
 * frames are filtered for server acks, JSON validity, required keys and recently seen ids before
 * being cached, delivered and acknowledged. Link and unlink requests carrying npToken arm a
 * 10-second wait that resends them until a server ack arrives.
 */
package kr.co.callalin.mdev.network.session.socket;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPGameActivityLifecycleCallbackInterface;
import com.callalin.core.android.NXPGameActivityLifecycleCallbackManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.socket.WebSocketInterface;
import com.callalin.core.socket.callback.SessionMessageObserver;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import kr.co.callalin.core.requestpostman.request.NXPSessionURL;
import kr.co.callalin.mdev.network.session.internal.NXPReadyState;
import kr.co.callalin.mdev.network.session.internal.NXPSessionEventTimer;
import kr.co.callalin.mdev.network.session.internal.NXPSessionUtil;
import kr.co.callalin.mdev.network.session.internal.callback.NXPTimerEvent;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NXPWebSocketManager implements WebSocketInterface {
    // seconds
    private final int RETRY_CONNECTION_INTERVAL = 10;
    // seconds
    private final int WAIT_SERVER_ACKNOWLEDGE = 10;
    /**
     * Runs the ping timer, which is started in onOpen and cancelled when a close or error event is
     * handled.
     */
    private NXPSessionEventTimer sessionEventTimer;
    private WebSocketClient webSocket;
    /**
     * Main-looper handler that runs observer callbacks and the retry and ack-wait runnables;
     * removeCallbacks only cancels them because they are posted on this same handler.
     */
    private Handler mainHandler;
    private List<SessionMessageObserver> sessionMessageObserverList;
    /**
     * Decides whether a text frame is a server ack; skipServerAckProcessing swaps the
     * implementation.
     */
    private NXPWebSocketMessagePostProcessingInterface messageProcessing;
    /**
     * An empty value means no linked user; setUserInfo compares the new token against it to skip
     * repeated calls.
     */
    private String npToken = "";
    private String uuid = "";
    /**
     * Set on game pause so the close event that follows does not schedule a retry; the close
     * handler or resume clears it.
     */
    private boolean isForceClose = false;
    /**
     * Set after each successful open so the first drop reconnects at once; later failures wait
     * RETRY_CONNECTION_INTERVAL seconds.
     */
    private boolean firstRetryConnection = false;
    /**
     * Keeps retryConnection from posting a second delayed retry while one is still pending.
     */
    private boolean hasPendingRetryConnectionRunnable = false;
    /**
     * True while waitServerAckRunnable is posted, so waitServerAck does not post it twice.
     */
    private boolean needServerAck = false;
    private boolean debuggingMode = false;
    /**
     * Full message JSON received while no observer was registered, held until notifyCachedMessage
     * flushes it.
     */
    private List<String> cachedTempMessage;
    /**
     * DEBUG envelopes built while no observer was registered; flushed only in debugging mode.
     */
    private List<String> cachedTempDebugMessage;
    /**
     * Recent message ids, persisted through preferences so duplicates are still recognised after a
     * restart.
     */
    private List<String> cachedServerMessage;
    /**
     * Read without the lock by many checks, hence volatile; writes happen inside synchronized
     * blocks.
     */
    private volatile NXPReadyState readyState;
    private final Object lock = new Object();
    /**
     * Set on error and read at the next open to log reconnect latency; reset to 0 afterwards so
     * only one open reports it.
     */
    private long onErrorTimestamp;
    /**
     * Time of the latest open; loggingMessageIfNeed uses it to skip latency logs for messages
     * published before this connection.
     */
    private long onOpenTimestamp;

    public static final String KEY_MESSAGE_ID = "id";
    public static final String KEY_MESSAGE_TYPE = "type";
    public static final String KEY_PUBLISH_TIMESTAMP = "publishTimestamp";
    public static final String KEY_PAYLOAD = "payload";
    public static final String KEY_UNLINK = "UNLINK_ACK";
    public static final String KEY_LINK = "LINK_ACK";

    private static final String KEY_NPSN = "npsn";
    private static final String KEY_NPTOKEN = "npToken";
    private static final String KEY_INFO_LOG_ACTION = "action";
    private static final String KEY_INFO_LOG_MESSAGE_TYPE = "messageType";
    private static final String KEY_INFO_LOG_MESSAGE_ID = "messageId";
    private static final String KEY_INFO_LOG_MESSAGE_PAYLOAD = "messagePayload";
    private static final String KEY_INFO_LOG_LATENCY = "latency";
    private static final String KEY_INFO_LOG_PURPOSE = "purpose";
    private static final String KEY_INFO_LOG_READYSTATE = "webSocketReadyState";

    /**
     * Sets up empty state and reloads the persisted id list so checkDuplicateMessage works from
     * the first frame; if the stored string does not parse as a JSON array, the exception is only
     * logged and duplicate detection starts from whatever ids were added.
     */
    public NXPWebSocketManager() {
        synchronized (lock) {
            this.readyState = NXPReadyState.NOT_YET_CONNECTED;
        }
        this.sessionEventTimer = new NXPSessionEventTimer();
        this.sessionMessageObserverList = new CopyOnWriteArrayList<>();
        this.mainHandler = new Handler(Looper.getMainLooper());

        this.messageProcessing = new NXPWebSocketMessageProcessing();
        this.cachedTempMessage = new CopyOnWriteArrayList<>();
        this.cachedTempDebugMessage = new CopyOnWriteArrayList<>();
        this.cachedServerMessage = new CopyOnWriteArrayList<>();
        String cachedMessageIds = NXToyCommonPreferenceController.getInstance().getCachedSessionMessage();

        try {
            JSONArray jsonArray = new JSONArray(cachedMessageIds);
            for (int i = 0; i < jsonArray.length(); i++) {
                this.cachedServerMessage.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ToyLog.d("WebSocket - checkDuplicateMessage 중복 메세지 확인을 위한 데이터가 잘못 저장되었습니다");
        }
    }

    /**
     * Stores the uuid, which connect appends to the session URL, registers the pause and resume
     * hooks, and opens the first connection.
     */
    @Override
    public void initialize(@NonNull String uuid) {
        ToyLog.d("WebSocket - initialize. uuid:" + uuid);
        this.uuid = uuid;
        NXPGameActivityLifecycleCallbackManager.getInstance().addGameActivityLifecycleCallbacks(new NXPGameActivityLifecycleCallbackInterface() {
            @Override
            public void onGameProcessPause() {
                // Set before disconnect so the close event it causes sees a forced close and skips
                // the retry.
                isForceClose = true;

                if (NXPSessionUtil.canDisconnectable(readyState)) {
                    printDebuggingMessage("WebSocket - onGameProcessPause 이벤트가 콜백 되었습니다. session 연결을 해제합니다.");
                    disconnect();
                } else {
                    printDebuggingMessage("WebSocket - onGameProcessPause 이벤트가 콜백 되었습니다. 재연결 시도를 중지합니다.");
                    cancelRetryConnection();
                }
            }

            @Override
            public void onGameProcessResume() {
                printDebuggingMessage("WebSocket - onGameProcessResume 이벤트가 콜백 되었습니다. session 서버로 연결을 시도합니다.");
                // Cleared before connect so a failure after resume goes through the normal retry
                // path.
                isForceClose = false;
                connect();
            }
        });

        this.connect();
    }

    @Override
    public void registerMessageObserver(@NonNull SessionMessageObserver sessionMessageObserver) {
        ToyLog.d("WebSocket - registerSessionMessageObserver :" + sessionMessageObserver);
        if (sessionMessageObserverList.contains(sessionMessageObserver)) {
            return;
        }

        this.sessionMessageObserverList.add(sessionMessageObserver);
        notifyCachedMessage();
    }

    @Override
    public void setDebuggingMode(boolean debuggingMode) {
        ToyLog.d("WebSocket - setDebuggingMode:" + debuggingMode);
        this.debuggingMode = debuggingMode;
        notifyCachedMessage();
    }

    @Override
    public void setUserInfo(@Nullable Map<String, Object> mapInfo) throws IllegalArgumentException {
        ToyLog.d("WebSocket - setUserInfo :" + (mapInfo == null ? null : mapInfo.keySet()));
        String npToken;
        if (mapInfo == null) {
            npToken = "";
        } else {
            validateUserInfo(mapInfo);
            npToken = (String) mapInfo.get(KEY_NPTOKEN);
        }

        if(this.npToken.equals(npToken)) {
            return;
        }

        // waitServerAck returns early while a wait is pending, so the old wait is removed to let
        // the new link or unlink request arm a fresh 10-second timeout.
        cancelWaitServerAck();
        this.npToken = npToken;

        // While disconnected the token is only stored; onOpen sends the link request with it once
        // connected.
        if (!NXPSessionUtil.isConnected(readyState)) {
            return;
        }

        // For example, changing "a" to "" while connected sends UNLINK, and changing "" to "b"
        // sends LINK carrying "b".
        if (NXStringUtil.isNull(npToken)) {
            unlinkRequest();
        } else {
            linkRequest(npToken);
        }
    }

    @Override
    public void skipServerAckProcessing(boolean skip) {
        ToyLog.d("WebSocket - skipServerAckProcessing:" + skip);
        if (skip) {
            this.messageProcessing = new NXPWebSocketSkipServerAckMessageProcessing();
        } else {
            this.messageProcessing = new NXPWebSocketMessageProcessing();
        }
    }

    @Override
    public void unregisterMessageObserver(@NonNull SessionMessageObserver sessionMessageObserver) {
        ToyLog.d("WebSocket - unregisterSessionMessageObserver :" + sessionMessageObserver);
        sessionMessageObserverList.remove(sessionMessageObserver);
    }

    /**
     * Takes one of three paths: return when readyState forbids connecting, reconnect the existing
     * client, or build a new client for the session URL plus uuid. If the URI cannot be built,
     * webSocket stays null, so a later call tries again.
     */
    private void connect() {
        ToyLog.i("WebSocket", KEY_INFO_LOG_ACTION, "connect", KEY_INFO_LOG_PURPOSE, "checkConnectCall", KEY_INFO_LOG_READYSTATE, readyState);

        if (NXPSessionUtil.canNotConnectable(readyState)) {
            return;
        }

        if (webSocket != null) {
            printDebuggingMessage("WebSocket - retryConnect 가 요청 되었습니다.");
            synchronized (lock) {
                readyState = NXPReadyState.CONNECTING;
            }
            // Outside the lock: reconnect() waits for the old connection's thread, which may still
            // be in the close handler that takes the lock.
            webSocket.reconnect();
            return;
        }

        URI connectURI;

        try {
            connectURI = new URI(new NXPSessionURL().getUrl() + uuid);
            printDebuggingMessage("WebSocket - getUrl, connectURI : " + connectURI.toString());
        } catch (Exception e) {
            return;
        }

        // Captured for the manual host-name check in onOpen on devices below API 24.
        String hostName = connectURI.getHost();
        webSocket = new WebSocketClient(connectURI) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                printDebuggingMessage("WebSocket - onOpen, handshakeData : " + serverHandshake.getHttpStatusMessage());

                synchronized (lock) {
                    // Below API 24 the host name is verified here instead of through the SSL parameters
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                        SSLSocket s = (SSLSocket) this.getSocket();
                        SSLSession ss = s.getSession();

                        boolean result = hv.verify(hostName, ss);
                        if (result == false) {
                            readyState = NXPReadyState.DISCONNECTING;
                            // The resulting close event goes through handleWebSocketOnCloseEvent,
                            // which moves the state to DISCONNECTED and schedules a retry.
                            close(CloseFrame.NORMAL, "No subjectAltNames on the certificate match");
                            return;
                        }
                    }
                    readyState = NXPReadyState.CONNECTED;

                    if (NXStringUtil.isNotNull(npToken)) {
                        linkRequest(npToken);
                    }

                    startSendPingTimer();
                }

                // A retry posted by an earlier failure is no longer needed once the connection is
                // open.
                cancelRetryConnection();
                onOpenTimestamp = getCurrentSystemTime();
                if (onErrorTimestamp != 0) {
                    ToyLog.i("WebSocket", KEY_INFO_LOG_ACTION, "onOpen", KEY_INFO_LOG_PURPOSE, "checkReconnectLatency", KEY_INFO_LOG_LATENCY, onOpenTimestamp - onErrorTimestamp);
                    onErrorTimestamp = 0;
                } else {
                    ToyLog.i("WebSocket", KEY_INFO_LOG_ACTION, "onOpen", KEY_INFO_LOG_PURPOSE, "checkOnOpen");
                }

                // Arms an immediate reconnect for the first drop after this successful open.
                firstRetryConnection = true;
                notifyCachedMessage();
            }

            @Override
            protected void onSetSSLParameters(SSLParameters sslParameters) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    super.onSetSSLParameters(sslParameters);
                }
            }

            @Override
            public void onMessage(String textMessage) {
                ToyLog.d("WebSocket - didReceiveMessage : " + textMessage);
                if (messageProcessing.isServerAck(textMessage)) {
                    printDebuggingMessage(textMessage);
                    cancelWaitServerAck();
                    return;
                }

                JSONObject jsonMessage;
                jsonMessage = NXPSessionUtil.stringToJsonObject(textMessage);

                if (jsonMessage == null) {
                    printDebuggingMessage(textMessage);
                    return;
                }

                if (!validateServerMessage(jsonMessage)) {
                    printDebuggingMessage(textMessage);
                    return;
                }

                if (checkDuplicateMessage(jsonMessage)) {
                    // The ack is resent for a duplicate so the server still receives one for a
                    // message it delivered again.
                    sendClientAck(jsonMessage);
                    return;
                }

                cachingServerMessage(jsonMessage);
                notifySessionMessage(jsonMessage);
                sendClientAck(jsonMessage);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                printDebuggingMessage("WebSocket - onClose, code : " + code + ", reason : " + reason + ", remote : " + remote + ", isForceClose:" + isForceClose);
                handleWebSocketOnCloseEvent();
            }

            @Override
            public void onError(Exception ex) {
                printDebuggingMessage("WebSocket - onError : " + ex.getMessage());
                onErrorTimestamp = getCurrentSystemTime();
                handleWebSocketOnCloseEvent();
            }
        };

        synchronized (lock) {
            // The state is set to CONNECTING before the connection starts so callbacks from the
            // new client see it.
            readyState = NXPReadyState.CONNECTING;
            webSocket.connect();
        }
    }

    /**
     * Sets DISCONNECTING before closing so the state checks in connect and elsewhere see the close
     * in progress.
     */
    private void disconnect() {
        if (webSocket != null && !NXPSessionUtil.canNotDisconnectable(readyState)) {
            synchronized (lock) {
                readyState = NXPReadyState.DISCONNECTING;
                webSocket.close();
            }
        }
    }

    private long getCurrentSystemTime() {
        return System.currentTimeMillis();
    }

    /**
     * Runs once per disconnection: the first event sets DISCONNECTED and a second one returns
     * early. It stops pings, then either ends a forced close or schedules a retry. On the forced
     * path the ack wait stays posted, and its runnable sees the disconnected state and only clears
     * needServerAck.
     */
    private void handleWebSocketOnCloseEvent() {
        synchronized (lock) {
            if (readyState == NXPReadyState.DISCONNECTED) {
                return;
            }

            readyState = NXPReadyState.DISCONNECTED;
        }
        ToyLog.i("WebSocket", KEY_INFO_LOG_ACTION, "onClose", KEY_INFO_LOG_PURPOSE, "checkClose");
        sessionEventTimer.cancelSendPingTimer();
        if (isForceClose) {
            cancelRetryConnection();
            // Cleared here so only this one close counts as forced; a later drop retries normally.
            isForceClose = false;
            return;
        } else {
            retryConnection();
        }

        cancelWaitServerAck();
    }

    /**
     * For example, with two cached server messages and three cached debug envelopes while
     * debugging is off, both messages are delivered and cleared while the three envelopes stay
     * cached until debugging is turned on.
     */
    private void notifyCachedMessage() {
        // Flushes only while connected and with an observer. Regular cached messages are cleared
        // even if none parse.
        if (readyState != NXPReadyState.CONNECTED || sessionMessageObserverList.isEmpty()) {
            return;
        }

        for (int i = 0; i < cachedTempMessage.size(); i++) {
            JSONObject jsonMessage = NXPSessionUtil.stringToJsonObject(cachedTempMessage.get(i));
            if (jsonMessage == null) {
                continue;
            }
            notifySessionMessage(jsonMessage);
        }
        cachedTempMessage.clear();

        if (!debuggingMode) {
            return;
        }

        for (int i = 0; i < cachedTempDebugMessage.size(); i++) {
            JSONObject debugMessage = NXPSessionUtil.stringToJsonObject(cachedTempDebugMessage.get(i));
            if (debugMessage == null) {
                continue;
            }
            notifySessionMessage(debugMessage);
        }
        cachedTempDebugMessage.clear();
    }

    /**
     * Each tick checks the state first and stops the timer if the client is not connected; a
     * failed ping closes the socket through abnormalCaseDisconnect, and the resulting close event
     * schedules a retry.
     */
    private void startSendPingTimer() {
        this.sessionEventTimer.startSendPingTimer(new NXPTimerEvent() {
            @Override
            public void onTick() {
                if (webSocket == null || NXPSessionUtil.isNotConnected(readyState)) {
                    printDebuggingMessage("WebSocket - WebSocket ping 전송 : 연결 상태가 CONNECTED 가 아닌데도 불구하고 sendPing 을 시도하였습니다.");
                    sessionEventTimer.cancelSendPingTimer();
                    return;
                }

                try {
                    printDebuggingMessage("WebSocket - WebSocket ping 전송");
                    webSocket.sendPing();
                } catch (WebsocketNotConnectedException e) {
                    ToyLog.i("WebSocket", KEY_INFO_LOG_ACTION, "startSendPingTimer", KEY_INFO_LOG_PURPOSE, "checkWebSocketNotConnectedException");
                    abnormalCaseDisconnect();
                }
            }
        });
    }

    /**
     * Only one wait is pending at a time; the delay is 10 * 1000 = 10000 ms.
     */
    private void waitServerAck() {
        if (needServerAck) {
            return;
        }
        mainHandler.postDelayed(waitServerAckRunnable, WAIT_SERVER_ACKNOWLEDGE * 1000L);
        needServerAck = true;
    }

    /**
     * On timeout while connected, the request is resent based on the current token; the resend
     * arms another wait, so it repeats every 10 seconds until a server ack cancels it.
     */
    private Runnable waitServerAckRunnable = new Runnable() {
        @Override
        public void run() {
            if (NXPSessionUtil.isNotConnected(readyState)) {
                needServerAck = false;
                return;
            }
            cancelWaitServerAck();
            if (NXStringUtil.isNull(npToken)) {
                unlinkRequest();
            } else {
                linkRequest(npToken);
            }
        }
    };

    /**
     * For example, after a successful open a drop posts connect at once; if that attempt fails,
     * the next close event posts connect after 10000 ms, and further failures while that is
     * pending add nothing.
     */
    private void retryConnection() {
        ToyLog.d("retryConnection. hasPendingRetryConnectionRunnable : " + hasPendingRetryConnectionRunnable + ", firstRetryConnection : " + firstRetryConnection);

        if (firstRetryConnection) {
            firstRetryConnection = false;
            mainHandler.post(retryConnectionRunnable);
            return;
        }

        if (!hasPendingRetryConnectionRunnable) {
            mainHandler.postDelayed(retryConnectionRunnable, RETRY_CONNECTION_INTERVAL * 1000L);
            hasPendingRetryConnectionRunnable = true;
        }
    }

    private Runnable retryConnectionRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before connect so a failure during this attempt can schedule the
            // next retry.
            hasPendingRetryConnectionRunnable = false;
            connect();
        }
    };

    /**
     * Used on open and on forced close so a pending delayed connect does not fire afterwards.
     */
    private void cancelRetryConnection() {
        hasPendingRetryConnectionRunnable = false;
        mainHandler.removeCallbacks(retryConnectionRunnable);
    }

    private void cancelWaitServerAck() {
        needServerAck = false;
        mainHandler.removeCallbacks(waitServerAckRunnable);
    }

    /**
     * DEBUG envelopes and messages without an id are not recorded. With 20 stored ids, a new one
     * evicts index 0 and the list stays at 20; the whole list is written back to preferences as a
     * JSON array after every addition.
     */
    private void cachingServerMessage(@NonNull JSONObject jsonMessage) {
        if (jsonMessage.optString(KEY_MESSAGE_TYPE).equals("DEBUG")) {
            return;
        }

        String messageId;
        try {
            messageId = jsonMessage.getString(KEY_MESSAGE_ID);
        } catch (JSONException e) {
            ToyLog.d(e.getMessage());
            return;
        }

        if (cachedServerMessage.size() >= 20) {
            cachedServerMessage.remove(0);
        }
        cachedServerMessage.add(messageId);
        NXToyCommonPreferenceController.getInstance().cachingSessionMessage(NXJsonUtil.toJsonString(cachedServerMessage));

        // Without observers the full message is kept for notifyCachedMessage, since
        // notifySessionMessage would reach no one.
        if (sessionMessageObserverList.size() < 1) {
            cachedTempMessage.add(jsonMessage.toString());
        }
    }

    /**
     * A message without an id is never treated as a duplicate.
     */
    private boolean checkDuplicateMessage(@NonNull JSONObject json) {
        String messageId;
        try {
            messageId = json.getString(KEY_MESSAGE_ID);
        } catch (JSONException e) {
            ToyLog.d(e.getMessage());
            return false;
        }

        if (cachedServerMessage.contains(messageId)) {
            return true;
        }
        return false;
    }

    /**
     * Wraps the text in a DEBUG envelope whose empty publishTimestamp keeps loggingMessageIfNeed
     * from logging latency. Without observers it is cached; the check removes one entry only when
     * more than 20 are held, so the cache peaks at 21 entries: 21 becomes 20, then the add makes
     * 21 again.
     */
    private void printDebuggingMessage(@NonNull String debugMessage) {
        ToyLog.d(debugMessage);

        JSONObject jsonDebugMessage = new JSONObject();
        try {
            jsonDebugMessage.put(KEY_MESSAGE_TYPE, "DEBUG");
            jsonDebugMessage.put(KEY_PAYLOAD, debugMessage);
            jsonDebugMessage.put(KEY_PUBLISH_TIMESTAMP, "");
            jsonDebugMessage.put(KEY_MESSAGE_ID, "");
        } catch (JSONException e) {
            return;
        }

        String debugMessageJsonString = jsonDebugMessage.toString();

        if (sessionMessageObserverList.size() < 1) {
            if (cachedTempDebugMessage.size() > 20) {
                cachedTempDebugMessage.remove(0);
            }
            cachedTempDebugMessage.add(debugMessageJsonString);
        } else {
            if (debuggingMode) {
                notifySessionMessage(jsonDebugMessage);
            }
        }
    }

    /**
     * Unlike disconnect, it closes without checking the state; isForceClose is untouched, so the
     * close event schedules a retry unless the game is paused.
     */
    private void abnormalCaseDisconnect() {
        synchronized (lock) {
            readyState = NXPReadyState.DISCONNECTING;
            webSocket.close();
        }
    }

    /**
     * The ack wait is armed before sending, so a server that never answers causes the UNLINK to be
     * resent after 10 seconds.
     */
    private void unlinkRequest() {
        if (webSocket == null || NXPSessionUtil.isNotConnected(readyState)) {
            printDebuggingMessage("WebSocket - unlinkRequest : 연결 상태가 CONNECTED 가 아닌데도 불구하고 unlinkRequest 요청이 호출 되었습니다.");
            return;
        }

        try {
            waitServerAck();
            webSocket.send("{\"type\":\"UNLINK\"}");
            printDebuggingMessage("WebSocket - unlinkRequest");
        } catch (WebsocketNotConnectedException e) {
            ToyLog.i("WebSocket", KEY_INFO_LOG_ACTION, "unlinkRequest", KEY_INFO_LOG_PURPOSE, "checkWebsocketNotConnectedException");
            abnormalCaseDisconnect();
        }
    }

    /**
     * Same pattern as unlinkRequest, with the token placed in the LINK body.
     */
    private void linkRequest(String token) {
        if (webSocket == null || NXPSessionUtil.isNotConnected(readyState)) {
            printDebuggingMessage("WebSocket - linkRequest : 연결 상태가 CONNECTED 가 아닌데도 불구하고 linkRequest 요청이 호출 되었습니다.");
            return;
        }

        try {
            waitServerAck();
            webSocket.send("{\"type\":\"LINK\", \"npToken\":\"" + token + "\"}");
            printDebuggingMessage("WebSocket - linkRequest");
        } catch (WebsocketNotConnectedException e) {
            ToyLog.i("WebSocket", KEY_INFO_LOG_ACTION, "linkRequest", KEY_INFO_LOG_PURPOSE, "checkWebsocketNotConnectedException");
            abnormalCaseDisconnect();
        }
    }

    /**
     * Only UNICAST messages are acknowledged. optLong yields 0 when npsn is absent, and in that
     * case the ack identifies the device by uuid instead of by npsn.
     */
    private void sendClientAck(@NonNull JSONObject jsonMessage) {
        String messageId = jsonMessage.optString(KEY_MESSAGE_ID);
        String messageType = jsonMessage.optString(KEY_MESSAGE_TYPE);
        if (!messageType.equals("UNICAST")) {
            return;
        }

        if (webSocket == null || NXPSessionUtil.isNotConnected(readyState)) {
            printDebuggingMessage("WebSocket - client ack : 연결 상태가 CONNECTED 가 아닌데도 불구하고 client ack 송신이 요청 되었습니다.");
            return;
        }

        try {
            printDebuggingMessage("WebSocket - client ack");
            long npsn = jsonMessage.optLong(KEY_NPSN);

            if (npsn == 0) {
                webSocket.send("{\"id\":\"" + messageId + "\",\"type\":\"ACK\",\"uuid\":\"" + uuid + "\"}");
            } else {
                webSocket.send("{\"id\":\"" + messageId + "\",\"type\":\"ACK\",\"npsn\":" + npsn + "}");
            }
        } catch (WebsocketNotConnectedException e) {
            ToyLog.i("WebSocket", KEY_INFO_LOG_ACTION, "sendClientAck", KEY_INFO_LOG_PURPOSE, "checkWebsocketNotConnectedException");
            abnormalCaseDisconnect();
        }
    }

    /**
     * Logging runs on the calling thread; delivery is posted to the main thread and iterates the
     * observer list as it is at run time, so an observer removed before then is skipped.
     */
    private void notifySessionMessage(@NonNull JSONObject messageJson) {
        loggingMessageIfNeed(messageJson);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SessionMessageObserver observer : sessionMessageObserverList) {
                    observer.onMessage(messageJson.toString());
                }
            }
        });
    }

    /**
     * Every key must be present; getString converts non-string values, so a numeric id or
     * timestamp still passes.
     */
    private boolean validateServerMessage(@NonNull JSONObject messageJson) {
        try {
            messageJson.getString(KEY_MESSAGE_ID);
            messageJson.getString(KEY_PUBLISH_TIMESTAMP);
            messageJson.getString(KEY_PAYLOAD);
            messageJson.getString(KEY_MESSAGE_TYPE);
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * Logs delivery latency only for messages with a publish timestamp that is not earlier than
     * the latest open. For example, with an open at 1000, a publish at 1500 and the current time
     * 1700, latency 200 is logged; a publish at 900 is not logged.
     */
    private void loggingMessageIfNeed(@Nullable JSONObject message) {
        if (message == null) {
            ToyLog.d("json message is null");
            return;
        }

        String publishTimestamp = message.optString(KEY_PUBLISH_TIMESTAMP);
        if (NXStringUtil.isNotEmpty(publishTimestamp)) {
            String payload = message.optString(KEY_PAYLOAD);
            String messageId = message.optString(KEY_MESSAGE_ID);
            String messageType = message.optString(KEY_MESSAGE_TYPE);

            long currentTime = System.currentTimeMillis();
            long publishTime = Long.valueOf(publishTimestamp);
            long latency = publishTime - onOpenTimestamp;
            if (latency >= 0) {
                ToyLog.i("WebSocket", KEY_INFO_LOG_ACTION, "onMessage", KEY_INFO_LOG_PURPOSE, "checkMessageFromServer", KEY_INFO_LOG_MESSAGE_ID, messageId, KEY_INFO_LOG_MESSAGE_TYPE, messageType, KEY_INFO_LOG_LATENCY, currentTime - publishTime, KEY_INFO_LOG_MESSAGE_PAYLOAD, payload);
            }
        }
    }

    /**
     * Throws for a missing npToken key or a value that is not a String, including null;
     * setUserInfo relies on this before it casts.
     */
    private void validateUserInfo(Map<String, Object> mapInfo) throws IllegalArgumentException {
        if (!mapInfo.containsKey(KEY_NPTOKEN)) {
            throw new IllegalArgumentException("'npToken' key does not contain in userInfoMap. mapInfo:" + mapInfo);
        }

        Object npToken = mapInfo.get(KEY_NPTOKEN);
        if (!(npToken instanceof String)) {
            throw new IllegalArgumentException("'npToken' value is not String type. :" + npToken);
        }
    }
}
