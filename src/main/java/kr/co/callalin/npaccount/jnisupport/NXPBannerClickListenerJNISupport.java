/*
 * Lets native code receive banner clicks. Each instance passes the clicked URL to OnClickBanner
 * together with the native pointer it holds, and calls Finalize when it is garbage-collected.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.npaccount.listener.NPBannerClickListener;

public class NXPBannerClickListenerJNISupport implements NPBannerClickListener {

    private long nativePtr = 0;

    public NXPBannerClickListenerJNISupport(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        Finalize(nativePtr);
    }

    public static native void Finalize(long nativePtr);

    @Override
    public void onClickBanner(String clickedUrl) {
        // Whenever NXStringUtil.isNull accepts the URL, an empty string is sent instead, so native
        // code is still called but never gets a Java null.
        if (NXStringUtil.isNull(clickedUrl)) {
            OnClickBanner(nativePtr, "");
            return;
        }

        OnClickBanner(nativePtr, clickedUrl);
    }

    public static native void OnClickBanner(long nativePtr, String clickedUrl);
}
