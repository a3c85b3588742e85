/*
 * Lets native code receive general results. Each instance serializes an NXToyResult to JSON and
 * passes it to OnResult with its stored native pointer, and it calls Finalize on garbage
 * collection.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.toy.listener.NPListener;

public class NXPListenerJNISupport implements NPListener {

    private long nativePtr = 0;

    public NXPListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        Finalize(nativePtr);
    }

    public static native void Finalize(long nativePtr);

    @Override
    public void onResult(NXToyResult nxToyResult) {
        // Null results are dropped without any native call.
        if (nxToyResult == null) {
            return;
        }

        // The default stays in place when toJsonString throws, so native code receives {} rather
        // than no call.
        String jsonResultString = "{}";
        try {
            jsonResultString = NXJsonUtil.toJsonString(nxToyResult);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + nxToyResult);
            e.printStackTrace();
        }

        OnResult(nativePtr, jsonResultString);
    }

    public static native void OnResult(long nativePtr, String jsonResultString);
}
