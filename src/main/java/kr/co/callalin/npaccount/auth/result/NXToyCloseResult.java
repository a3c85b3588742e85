package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * What a screen reports when it closes.
 */
public class NXToyCloseResult extends NXToyResult {

    public NXToyCloseResult() {
        super(0, "", "");
    }
}
