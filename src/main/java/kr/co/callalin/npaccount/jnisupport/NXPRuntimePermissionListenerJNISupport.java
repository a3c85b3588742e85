/*
 * Delivers runtime permission results to native code as JSON through the pointer captured at
 * construction. onResult ignores null results and calls made while the pointer is 0. It then
 * serializes with NXJsonUtil and calls OnResult. With isNeedFree set, the pointer is cleared after
 * that single delivery, and finalize consequently skips Finalize.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;

public class   NXPRuntimePermissionListenerJNISupport implements NPRuntimePermissionListenerJNISupport {
    public NXPRuntimePermissionListenerJNISupport(long ptr) {
        nativePtr = ptr;
    }

    /**
     * False by default, letting the same native pointer receive repeated permission results.
     */
    private boolean isNeedFree = false;

    public void setIsNeedFree(boolean flag) {
        isNeedFree = flag;
    }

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
	public void onResult(NXToyRuntimePermissionResultExt result) {

        if (result == null) {
            return;
        }

        if (nativePtr == 0) {
            return;
        }

        // If serialization fails, the exception is logged and native code still gets "{}" so the
        // request is answered.
        String resultParam = "{}";
        try {
            resultParam = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {

            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }

        OnResult(nativePtr, resultParam);
        // Later results then hit the zero check and are discarded.
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

}
