package kr.co.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;

/**
 * The session server's base ws URL from the settings, ending in a separator so the socket can
 * append the uuid.
 */
public class NXPSessionURL {
    private final String url;

    public NXPSessionURL() {
        url = NXPApplicationConfigManager.getInstance()
                .getServerURL(NXPApplicationConfigInterface.ServerType.Session).getUrl() + "/";
    }

    public String getUrl() {
        return url;
    }
}
