/*
 * Bridges banner events into native code through a stored pointer. Each callback returns early
 * while the pointer is 0 and calls its static native counterpart. If isNeedFree is set, it then
 * zeroes the pointer, so whichever event arrives first is the only one delivered. Failure results
 * are turned into a JSON string before crossing. finalize calls Finalize only while the pointer is
 * still nonzero.
 */
package kr.co.callalin.npaccount.jnisupport;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.listener.NPBannerListener;

public class   NXPBannerListenerJNISupport implements NPBannerListener {

    public NXPBannerListenerJNISupport(long ptr) {
        nativePtr = ptr;
    }

    /**
     * Off by default, which keeps the pointer live across any number of click, failure and dismiss
     * events.
     */
    private boolean isNeedFree = false;

    public void setIsNeedFree(boolean flag) {
        isNeedFree = flag;
    }

    private long nativePtr = 0;

    public static native void OnBannerClick(long nativePtr, String param);
    public static native void OnFailed(long nativePtr, String param);
    public static native void OnDismissBanner(long nativePtr);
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
    public void onBannerClick(Activity activity, String param) {
        if (nativePtr == 0) {
            return;
        }
        // param is forwarded unchanged, and the Activity is not passed to native code.
        OnBannerClick(nativePtr, param);
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    @Override
    public void onFailed(NXToyResult result) {

        // A null result is dropped before the pointer is touched. With isNeedFree set, the
        // listener therefore stays armed for a later event.
        if (result == null) {
            return;
        }
        if (nativePtr == 0) {
            return;
        }

        // Used when toJsonString throws. The error is logged and native code still receives an
        // empty JSON object instead of missing the failure.
        String resultParam = "{}";
        try {
            resultParam = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {

            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }

        OnFailed(nativePtr, resultParam);
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    @Override
    public void onDismissBanner() {
        if (nativePtr == 0) {
            return;
        }
        OnDismissBanner(nativePtr);
        if (isNeedFree) {
            nativePtr = 0;
        }
    }
}
