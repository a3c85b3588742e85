package com.callalin.core.requestpostman.interfaces;

import com.callalin.core.requestpostman.result.NXToyResult;

public interface NXToyRequestListener {
    /**
     * Called on the main thread with the request's own result class.
     */
    void onComplete(NXToyResult result);
}
