package kr.co.callalin.mdev.android.web;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a web dialog shows: a URL, full screen or not, and the URL prefixes it hands to listeners.
 */
public class NXPWebInfo {

    private final String url;
    private boolean fullScreen;
    private final Map<String, NXPSchemeAction> schemeActions = new LinkedHashMap<>();

    public NXPWebInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void addSchemeAction(String urlPrefix, NXPWebSchemeActionListener listener) {
        schemeActions.put(urlPrefix, new NXPSchemeAction(urlPrefix, listener));
    }

    public Map<String, NXPSchemeAction> getSchemeActions() {
        return schemeActions;
    }
}
