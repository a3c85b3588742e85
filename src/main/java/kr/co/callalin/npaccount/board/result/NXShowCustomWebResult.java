package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * What NXPCustomWebViewManager.show reports (the custom web view is shown or moved).
 */
public class NXShowCustomWebResult extends NXToyResult {
}
