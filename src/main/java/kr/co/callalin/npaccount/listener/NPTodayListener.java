package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

/**
 * Hears the "today" screen: a click on its content and its closing (the SDK's today feature is not
 * part of this project).
 */
public interface NPTodayListener {
    void onClick(String param);

    void onClose(NXToyCloseResult result);
}
