/*
 * Lets native code receive scheme actions from the web view, forwarding each one to
 * ActionPerformed with the native pointer it holds and calling Finalize on garbage collection.
 */
package kr.co.callalin.npaccount.jnisupport;

import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;

public class NXPWebSchemeActionListenerJNISupport implements NXPWebSchemeActionListener {

    private long nativePtr = 0;

    public NXPWebSchemeActionListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        Finalize(nativePtr);
    }

    public static native void Finalize(long nativePtr);

    @Override
    public void actionPerformed(String scheme, String targetUrlString) {
        // Both strings pass straight through with no null check, unlike the result adapters, which
        // drop null input.
        ActionPerformed(nativePtr, scheme, targetUrlString);
    }

    public static native void ActionPerformed(long nativePtr, String scheme, String targetUrlString);
}
