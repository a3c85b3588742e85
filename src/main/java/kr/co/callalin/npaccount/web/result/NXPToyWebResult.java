package kr.co.callalin.npaccount.web.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * A page event of an NXPWeb: the page's URL, and for a load error the WebView's error code
 * (WebViewClient.ERROR_*) and description.
 */
public class NXPToyWebResult extends NXToyResult {
    public String url;

    public NXPToyWebResult(String url) {
        this.url = url;
    }

    public NXPToyWebResult(int errorCode, String errorText, String url) {
        super(errorCode, errorText, null);
        this.url = url;
    }
}
