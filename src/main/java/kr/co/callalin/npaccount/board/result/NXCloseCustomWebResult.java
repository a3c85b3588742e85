package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * What NXPCustomWebViewManager.close reports (the custom web view is removed).
 */
public class NXCloseCustomWebResult extends NXToyResult {
}
