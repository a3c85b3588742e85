/*
 * Relays an integer result code from Java into native code through a pointer captured at
 * construction. onResult forwards the code through OnResult unless the pointer is 0. When
 * setIsNeedFree(true) was called first, the pointer is zeroed after one delivery. Later onResult
 * calls then do nothing, and finalize no longer calls Finalize.
 */
package kr.co.callalin.npaccount.jnisupport;

import kr.co.callalin.npaccount.listener.NPGCMListener;

public class NPGCMListenerJNISupport implements NPGCMListener
{
    public NPGCMListenerJNISupport(long ptr) {
        nativePtr = ptr;
    }

    private boolean isNeedFree = false;

    public void setIsNeedFree(boolean flag) {
        isNeedFree = flag;
    }

    private long nativePtr = 0;

    public static native void OnResult(long nativePtr, int resultCode);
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
    public void onResult(int resultCode) {
        if (nativePtr == 0) {
            return;
        }
        OnResult(nativePtr, resultCode);
        // The flag is read at delivery time, so setting it after a callback has fired does not
        // clear a pointer retroactively.
        if (isNeedFree) {
            nativePtr = 0;
        }
    }
}
