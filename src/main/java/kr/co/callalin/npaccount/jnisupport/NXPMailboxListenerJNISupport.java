/*
 * Passes a mailbox result across JNI as a JSON string. onResult ignores null results and any call
 * after the pointer has been zeroed, serializes with NXJsonUtil and then calls OnResult.
 * setIsNeedFree(true) has to be set before the result arrives for the pointer to be cleared after
 * delivery. That clearing also stops finalize from calling Finalize.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.mailbox.NXPMailboxListener;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;

public class   NXPMailboxListenerJNISupport implements NXPMailboxListener {
    public NXPMailboxListenerJNISupport(long ptr) {
        nativePtr = ptr;
    }

    private boolean isNeedFree = false;

    public void setIsNeedFree(boolean flag) {
        isNeedFree = flag;
    }

    /**
     * Zero means no native target, whether it was passed as 0 or cleared after a one-shot
     * delivery.
     */
    private long nativePtr = 0;

    public static native void OnResult(long nativePtr, String result);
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
	public void onResult(NXToyMailboxResult result) {
        if (result == null) {
            return;
        }

        if (nativePtr == 0) {
            return;
        }

        // Kept as "{}" if serialization throws, so OnResult is still called exactly once for a
        // non-null result.
        String resultParam = "{}";
        try {
            resultParam = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {

            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }

        OnResult(nativePtr, resultParam);
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

}
