package kr.co.callalin.npaccount.web.listener;

import kr.co.callalin.npaccount.web.result.NXPToyWebResult;

/**
 * Hears one kind of page event of an NXPWeb (started, finished or error loading).
 */
public interface NXPWebListener {
    void onResult(NXPToyWebResult result);
}
