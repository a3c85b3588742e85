package kr.co.callalin.mdev.android.web;

/**
 * A URL prefix that a web view hands to a listener instead of loading. Also read from JSON
 * (Gson): the listener is not part of it and is bound afterwards.
 */
public class NXPSchemeAction {

    private String scheme;
    private transient NXPWebSchemeActionListener listener;

    public NXPSchemeAction() {
    }

    public NXPSchemeAction(String scheme, NXPWebSchemeActionListener listener) {
        this.scheme = scheme;
        this.listener = listener;
    }

    public NXPWebSchemeActionListener getListener() {
        return listener;
    }
}
