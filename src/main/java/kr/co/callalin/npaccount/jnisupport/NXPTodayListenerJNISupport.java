/*
 * Forwards daily-notice events to native code through a stored pointer. A click passes its string
 * parameter straight to OnClick. A close result is first serialized to JSON and passed to OnClose.
 * Either callback zeroes the pointer afterwards if isNeedFree is set, so the first event delivered
 * ends the listener. finalize calls Finalize only if the pointer is still nonzero.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPTodayListener;

public class   NXPTodayListenerJNISupport implements NPTodayListener {

    public NXPTodayListenerJNISupport(long ptr) {
        nativePtr = ptr;
    }

    private boolean isNeedFree = false;

    public void setIsNeedFree(boolean flag) {
        isNeedFree = flag;
    }

    private long nativePtr = 0;

    public static native void OnClick(long nativePtr, String param);
    public static native void OnClose(long nativePtr, String param);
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
    public void onClick(String param) {

        if (nativePtr == 0) {
            return;
        }
        // param crosses to native code unchanged, with no null check and no JSON conversion.
        OnClick(nativePtr, param);
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

    @Override
    public void onClose(NXToyCloseResult result) {

        // Null close results are dropped without touching the pointer.
        if (result == null) {
            return;
        }

        if (nativePtr == 0) {
            return;
        }

        // Becomes the serialized close result. If conversion throws, native code receives "{}"
        // instead.
        String resultParam = "{}";
        try {
            resultParam = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {

            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
        }

        OnClose(nativePtr, resultParam);
        // Clearing here also blocks a later onClick, since both callbacks share the pointer.
        if (isNeedFree) {
            nativePtr = 0;
        }
    }

}
