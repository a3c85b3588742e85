/*
 * Serializes each new-mail event set to JSON and hands it to native code through a stored pointer.
 * No isNeedFree flag exists here, and nothing clears the pointer. The observer keeps delivering
 * every event until it is collected, at which point finalize calls Finalize.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.mailbox.NXPMailboxEventObserver;
import kr.co.callalin.npaccount.mailbox.NXPMailboxEventSet;

public class NXPMailboxEventObserverJNISupport implements NXPMailboxEventObserver {
    public NXPMailboxEventObserverJNISupport(long ptr) {
        nativePtr = ptr;
    }

    private long nativePtr = 0;

    public static native void OnNewMail(long nativePtr, String mailEvents);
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
    public void onNewMail(NXPMailboxEventSet mailEvents) {

        // Null event sets are skipped entirely, and native code is not told about them.
        if (mailEvents == null) {
            return;
        }

        if (nativePtr == 0) {
            return;
        }

        // If toJsonString throws, the failure is logged and native code receives "{}" for that
        // event.
        String resultParam = "{}";
        try {
            resultParam = NXJsonUtil.toJsonString(mailEvents);
        } catch (Exception e) {

            ToyLog.d("Failed to convert result to json string : " + mailEvents);
            e.printStackTrace();
        }

        // The pointer is left as is after the call, so the next event reaches the same native
        // target.
        OnNewMail(nativePtr, resultParam);
    }

}
