package kr.co.callalin.npaccount.jnisupport;

import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;

/**
 * Hears the answer to a runtime-permission request made through NPAccount.
 */
public interface NPRuntimePermissionListenerJNISupport {
    void onResult(NXToyRuntimePermissionResultExt result);
}
