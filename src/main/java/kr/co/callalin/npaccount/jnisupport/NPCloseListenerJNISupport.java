/*
 * Lets native code receive close events. Each instance keeps the native pointer it was built with
 * and passes it back on every call. onClose sends the close result as a JSON string through
 * OnClose, and Finalize tells native code when the garbage collector reclaims the Java object.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;

public class NPCloseListenerJNISupport implements NPCloseListener {

    private long nativePtr = 0;

    public NPCloseListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    /**
     * Runs when the collector reclaims this object, so native code hears through Finalize that no
     * more callbacks will carry this pointer.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        Finalize(nativePtr);
    }

    public static native void Finalize(long nativePtr);

    @Override
    public void onClose(NXToyCloseResult nxToyCloseResult) {
        // A null result makes no native call at all.
        if (nxToyCloseResult == null) {
            return;
        }

        // If serialization throws, native code still gets a call, with the empty JSON object.
        String jsonResultString = "{}";
        try {
            jsonResultString = NXJsonUtil.toJsonString(nxToyCloseResult);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + nxToyCloseResult);
            e.printStackTrace();
        }

        OnClose(nativePtr, jsonResultString);
    }

    public static native void OnClose(long nativePtr, String jsonResultString);
}
