/*
 * Converts a plate action result to JSON and forwards it to native code together with a resultType
 * fixed at construction. The pointer is checked before each delivery. When isNeedFree is set, the
 * pointer is zeroed after delivery, making the listener one-shot. finalize calls Finalize only for
 * a pointer that was never cleared.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.listener.NPPlateListener;

public class NXPPlateListenerJNISupport implements NPPlateListener {
    public NXPPlateListenerJNISupport(long ptr, int resultType) {
        nativePtr = ptr;
        // Not interpreted in this class. It is passed unchanged as the second argument of every
        // OnActionPerformed call.
        this.resultType = resultType;
    }

    private boolean isNeedFree = false;

    public void setIsNeedFree(boolean flag) {
        isNeedFree = flag;
    }

    private long nativePtr = 0;
    private int resultType = 0;

    public static native void OnActionPerformed(long nativePtr, int resultType, String param);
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
	public void onActionPerformedResult(NXToyResult result) {
        // A null result returns before the pointer check, so it neither reaches native code nor
        // consumes a one-shot listener.
        if (result == null) {
            return;
        }

        if (nativePtr == 0) {
            return;
        }

        // Sent as "{}" when toJsonString throws. The exception is logged first.
        String resultParam = "{}";
        try {
            resultParam = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {

            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }

        OnActionPerformed(nativePtr, resultType, resultParam);
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

}
