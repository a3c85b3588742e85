/*
 * Lets native code receive web view results. Each instance serializes an NXPToyWebResult to JSON
 * and passes it to OnResult with its stored native pointer, and calls Finalize when it is
 * collected.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.web.listener.NXPWebListener;
import kr.co.callalin.npaccount.web.result.NXPToyWebResult;

public class NXPWebListenerJNISupport implements NXPWebListener {

    private long nativePtr = 0;

    public NXPWebListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        Finalize(nativePtr);
    }

    public static native void Finalize(long nativePtr);

    @Override
    public void onResult(NXPToyWebResult nxpToyWebResult) {
        // A null result makes no native call.
        if (nxpToyWebResult == null) {
            return;
        }

        // If toJsonString throws, the native side still receives {}.
        String jsonResultString = "{}";
        try {
            jsonResultString = NXJsonUtil.toJsonString(nxpToyWebResult);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + nxpToyWebResult);
            e.printStackTrace();
        }

        OnResult(nativePtr, jsonResultString);
    }

    public static native void OnResult(long nativePtr, String jsonResultString);
}
