package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * What NXPCustomWebViewManager.goUrl reports (the page finished loading or failed).
 */
public class NXPGoUrlCustomWebResult extends NXToyResult {
}
