package kr.co.callalin.npaccount.web;

import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;

/**
 * A page for an NXPWeb to load, with the URL prefixes it hands to listeners instead of loading.
 * Native callers pass it as JSON ({"url":"..", "schemeActions":{"<prefix>":{}, ..}}) and bind the
 * actions' listeners afterwards through the live map getSchemeActions returns.
 */
public class NXPWebURLRequest {
    private String url;
    private Map<String, NXPSchemeAction> schemeActions = new LinkedHashMap<>();

    public String getUrl() {
        return url;
    }

    public Map<String, NXPSchemeAction> getSchemeActions() {
        return schemeActions;
    }
}
