package kr.co.callalin.npaccount.web;

/**
 * How an NXPWeb shows its pages; native callers pass it as JSON ({"fullScreen":..,
 * "javaScriptEnabled":..}), and a field the JSON leaves out keeps its default.
 */
public class NXPWebSettings {
    /** Whether the web screen also hides the status bar. */
    private boolean fullScreen = true;
    /** Whether the pages may run JavaScript. */
    private boolean javaScriptEnabled = true;

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isJavaScriptEnabled() {
        return javaScriptEnabled;
    }
}
