/*
 * Process-wide singleton that wraps a session socket implementation created by reflection and fans
 * out its incoming messages to registered observers. Each public method but getInstance runs its
 * work on the main thread through runOnUiThread, and all but initialize do nothing until
 * initialize has succeeded there. One internal observer is attached to the socket while at least
 * one outside observer is registered; it parses each raw message into an NXPSessionMessage and
 * hands it to every observer in the list. updateUserInfo pushes the current session token to the
 * socket.
 */
package kr.co.callalin.mdev.network.session.socket;

import android.os.Handler;
import android.os.Looper;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.socket.WebSocketInterface;
import com.callalin.core.socket.callback.SessionMessageObserver;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.callalin.mdev.network.session.socket.listener.NXPSessionMessageObserver;
import kr.co.callalin.mdev.network.session.socket.model.NXPSessionMessage;

public class NXPWebSocket {
    private WebSocketInterface webSocket;
    private List<NXPSessionMessageObserver> observerList;
    private Handler mainHandler;
    /**
     * Read and written only inside runnables run on the main thread, so all checks of it happen on
     * one thread.
     */
    private boolean isInitialized = false;

    private SessionMessageObserver internalSessionMessageObserver = new SessionMessageObserver() {
        @Override
        public void onMessage(String sessionMessage) {
            NXPSessionMessage convertedSessionMessage = null;

            try {
                convertedSessionMessage = NXJsonUtil.fromObject(sessionMessage, NXPSessionMessage.class);
            } catch (Exception e) {
                ToyLog.d("failed to convert sessionMessage error :" + e);
            }

            // A failed or null parse still reaches observers as a "DEBUG" message, so observers
            // never receive null.
            if (convertedSessionMessage == null) {
                convertedSessionMessage = new NXPSessionMessage("DEBUG", "Failed to convert sessionMessage");
            }

            // observerList is non-null here, because the internal observer is registered only
            // after the list has been created. The loop walks a snapshot, so an observer that
            // unregisters during delivery skips no other.
            for (NXPSessionMessageObserver observer : observerList) {
                observer.onMessage(convertedSessionMessage);
            }
        }
    };

    private NXPWebSocket(){
        // Bound to the main looper, so runnables posted from other threads run on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static NXPWebSocket getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * builds INSTANCE exactly once.
     */
    private static class LazyHolder {
        private static final NXPWebSocket INSTANCE = new NXPWebSocket();
    }

    private void runOnUiThread(Runnable runnable) {
        // On the main thread the work runs at once; from any other thread it is posted and runs
        // later, so the caller returns before its effect is visible.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void setDebugEnabled(final boolean isDebugEnabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isInitialized) {
                    return;
                }

                webSocket.setDebuggingMode(isDebugEnabled);
            }
        });
    }

    private void skipServerAckProcessing(final boolean skip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isInitialized) {
                    return;
                }

                webSocket.skipServerAckProcessing(skip);
            }
        });
    }


    public void initialize(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A repeated call returns here; a failed attempt leaves isInitialized false,
                    // so a later call tries again.
                    if (isInitialized) {
                        return;
                    }

                    // The socket implementation is loaded by name so it stays optional at runtime.
                    Class<?> socketClass = Class.forName("kr.co.callalin.mdev.network.session.socket.NXPWebSocketManager");
                    webSocket = (WebSocketInterface) socketClass.newInstance();
                    // The socket is started with the UUID kept in the common preferences.
                    webSocket.initialize(NXToyCommonPreferenceController.getInstance().getUUID());

                    isInitialized = true;
                } catch (Exception e) {
                    ToyLog.d("failed to create WebSocket class. error:" + e);
                }
            }
        });
    }

    public void registerSessionMessageObserver(final NXPSessionMessageObserver observer){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isInitialized || observer == null) {
                    return;
                }

                // Created on the first successful registration.
                if (observerList == null) {
                    observerList = new CopyOnWriteArrayList<>();
                }

                // Duplicates are ignored, so the list size counts distinct observers.
                if (observerList.contains(observer)) {
                    return;
                }

                observerList.add(observer);

                // A size of 1 means the list just went from empty to one entry, so the internal
                // observer is attached only then and detached when unregister empties the list.
                if (observerList.size() == 1) {
                    webSocket.registerMessageObserver(internalSessionMessageObserver);
                }
            }}
        );
    }

    public void unregisterSessionMessageObserver(final NXPSessionMessageObserver observer){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isInitialized || observerList == null || observer == null) {
                    return;
                }

                observerList.remove(observer);
                if (observerList.isEmpty()) {
                    webSocket.unregisterMessageObserver(internalSessionMessageObserver);
                }
            }
        });
    }

    public void updateUserInfo(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isInitialized) {
                    return;
                }

                // Stays null when the session has no token, so the socket receives null; otherwise
                // it receives a map with the single entry "npToken".
                Map<String, Object> userInformation = null;

                String nptoken = NXToySessionManager.getInstance().getSession().getNptoken();

		        if(NXStringUtil.isNotEmpty(nptoken)){
		            userInformation = new HashMap<>();
		            userInformation.put("npToken", nptoken);
                }

		        webSocket.setUserInfo(userInformation);
            }
        });
    }
}
