package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The answer to a runtime-permission request made through NPAccount.
 */
public class NXToyRuntimePermissionResultExt extends NXToyResult {
    public String[] permissions;
    public int[] grantResults;

    public NXToyRuntimePermissionResultExt(String[] permissions, int[] grantResults) {
        this.permissions = permissions;
        this.grantResults = grantResults;
    }
}
