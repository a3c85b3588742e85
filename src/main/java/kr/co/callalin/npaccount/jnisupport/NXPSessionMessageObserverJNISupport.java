/*
 * Relays socket session messages to native code as JSON through the pointer given at construction.
 * There is no isNeedFree flag and no Finalize call. Every non-null message is serialized and
 * passed to OnMessage, and finalize only defers to the superclass.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.mdev.network.session.socket.listener.NXPSessionMessageObserver;
import kr.co.callalin.mdev.network.session.socket.model.NXPSessionMessage;

public class NXPSessionMessageObserverJNISupport implements NXPSessionMessageObserver {
    public NXPSessionMessageObserverJNISupport(long ptr) {
        nativePtr = ptr;
    }

    private long nativePtr = 0;

    public static native void OnMessage(long nativePtr, String message);

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onMessage(NXPSessionMessage message) {

        // Null messages are ignored, and native code receives nothing for them.
        if (message == null) {
            return;
        }

        // Sent as is if toJsonString throws, after the exception is logged.
        String sessionMessage = "{}";
        try {
            sessionMessage = NXJsonUtil.toJsonString(message);
        } catch (Exception e) {

            ToyLog.d("Failed to convert result to json string : " + message);
            e.printStackTrace();
        }

        OnMessage(nativePtr, sessionMessage);
    }
}
