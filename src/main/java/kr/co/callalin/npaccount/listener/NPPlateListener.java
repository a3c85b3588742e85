package kr.co.callalin.npaccount.listener;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Hears the actions performed on a plate screen (the SDK's plate feature is not part of this project).
 */
public interface NPPlateListener {
    void onActionPerformedResult(NXToyResult result);
}
