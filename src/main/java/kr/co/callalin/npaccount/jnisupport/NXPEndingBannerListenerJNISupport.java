/*
 * Forwards ending-banner events (click, failure, dismiss and exit) to native code through a
 * pointer held by the instance. Each callback returns when the pointer is 0 and invokes the
 * matching static native method. It then zeroes the pointer if isNeedFree is set, so with that
 * flag any one of the four events uses up the listener. finalize calls Finalize only when no event
 * has cleared the pointer.
 */
package kr.co.callalin.npaccount.jnisupport;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.listener.NPEndingBannerListener;

public class   NXPEndingBannerListenerJNISupport implements NPEndingBannerListener {

    public NXPEndingBannerListenerJNISupport(long ptr) {
        nativePtr = ptr;
    }

    private boolean isNeedFree = false;

    public void setIsNeedFree(boolean flag) {
        isNeedFree = flag;
    }

    private long nativePtr = 0;

    public static native void OnBannerClick(long nativePtr, String param);
    public static native void OnFailed(long nativePtr, String param);
    public static native void OnDismissBanner(long nativePtr);
    public static native void Finalize(long nativePtr);
    /**
     * Takes only the pointer. The Activity given to onExit is not forwarded.
     */
    public static native void OnExit(long nativePtr);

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
        // param passes through without conversion, unlike failure results, which are serialized
        // first.
        OnBannerClick(nativePtr, param);
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    @Override
    public void onFailed(NXToyResult result) {
        if (result == null) {
            return;
        }
        if (nativePtr == 0) {
            return;
        }
        // Fallback sent when serialization throws, so a failure still reaches native code as "{}"
        // after being logged.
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

    @Override
    public void onExit(Activity activity) {
        if (nativePtr == 0) {
            return;
        }
        // Exit counts as an event like the others, so with isNeedFree set, a later dismiss or
        // click is ignored.
        OnExit(nativePtr);
        if (isNeedFree) {
            nativePtr = 0;
        }
    }
}
