/*
 * Sends an offers result to native code as a JSON string through the pointer captured at
 * construction. onResult returns early for a null result or a zero pointer, serializes with
 * NXJsonUtil and calls OnResult. With isNeedFree set, the pointer is zeroed after that call, which
 * also keeps finalize from invoking Finalize.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeOffersResult;
import kr.co.callalin.npaccount.listener.NXPTwitchPrimeOffersListener;

public class   NXPTwitchPrimeOffersListenerJNISupport implements NXPTwitchPrimeOffersListener {
    public NXPTwitchPrimeOffersListenerJNISupport(long ptr) {
        nativePtr = ptr;
    }

    /**
     * Needs to be set before the result arrives to make delivery one-shot.
     */
    private boolean isNeedFree = false;

    public void setIsNeedFree(boolean flag) {
        isNeedFree = flag;
    }

    private long nativePtr = 0;

    public static native void OnResult(long nativePtr, String param);
    public static native void Finalize(long nativePtr);

    @Override
    protected void finalize() throws Throwable {

        try {
            if (nativePtr != 0) {
                Finalize(nativePtr);
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public void onResult(NXPToyTwitchPrimeOffersResult result) {
        if (result == null) {
            return;
        }

        if (nativePtr == 0) {
            return;
        }

        // Used as the payload if serialization throws, after the exception is logged.
        String resultParam = "{}";
        try {
            resultParam = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {

            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }

        OnResult(nativePtr, resultParam);
        // Later results are then ignored, and finalize skips Finalize.
        if (isNeedFree) {
            nativePtr = 0;
        }
    }
}
