/*
 * Provides static entry points that native code uses to create and drive an NXPWeb. Settings and
 * URL requests arrive as JSON strings, NXJsonUtil parses them, and the parsed objects are
 * forwarded to the NXPWeb. A parse failure is logged and the value is treated as absent. Each
 * method that takes an NXPWeb first checks it for null and then does nothing or returns false or
 * null. Before a request is loaded or shown, its scheme actions are rebuilt around the supplied
 * listener.
 */
package kr.co.callalin.npaccount.jnisupport;

import android.app.Activity;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;
import java.util.Set;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.NXPWeb;
import kr.co.callalin.npaccount.web.NXPWebSettings;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;
import kr.co.callalin.npaccount.web.listener.NXPWebListener;

public class NXPWebJNISupport {

    public static NXPWeb create(String webSettingsString) {
        // If the string is missing or cannot be parsed, null settings are passed on to
        // NXPWeb.create.
        NXPWebSettings webSettings = null;
        if (NXStringUtil.isNotNull(webSettingsString)) {
            try {
                webSettings = NXJsonUtil.fromObject(webSettingsString, NXPWebSettings.class);
            } catch (Exception e) {
                ToyLog.d("Failed parsing webSettingsString : " + webSettingsString);
                e.printStackTrace();
            }
        }

        return NXPWeb.create(webSettings);
    }

    /**
     * A null web object reports false, as if there were no history.
     */
    public static boolean canGoBack(NXPWeb nxpWeb) {
        if (nxpWeb == null) {
            return false;
        }

        return nxpWeb.canGoBack();
    }

    public static void close(NXPWeb nxpWeb) {
        if (nxpWeb == null) {
            return;
        }

        nxpWeb.close();
    }

    /**
     * Returns the settings as JSON. The result is null when the web object or its settings are
     * null, or when serialization fails.
     */
    public static String getWebSettings(NXPWeb nxpWeb) {
        if (nxpWeb == null) {
            return null;
        }

        String webSettingsString = null;

        NXPWebSettings webSettings = nxpWeb.getWebSettings();
        if (webSettings != null) {
            try {
                webSettingsString = NXJsonUtil.toJsonString(webSettings);
            } catch (Exception e) {
                ToyLog.d("Failed to convert webSettings to json string : " + webSettings);
                e.printStackTrace();
            }
        }

        return webSettingsString;
    }

    public static void goBack(NXPWeb nxpWeb) {
        if (nxpWeb == null) {
            return;
        }

        nxpWeb.goBack();
    }

    public static void loadRequest(NXPWeb nxpWeb, String nxpWebURLRequestString, NXPWebSchemeActionListener nxpWebSchemeActionListener) {
        if (nxpWeb == null || NXStringUtil.isNull(nxpWebURLRequestString)) {
            return;
        }

        NXPWebURLRequest nxpWebURLRequest = null;
        if (NXStringUtil.isNotNull(nxpWebURLRequestString)) {
            try {
                nxpWebURLRequest = NXJsonUtil.fromObject(nxpWebURLRequestString, NXPWebURLRequest.class);
            } catch (Exception e) {
                ToyLog.d("Failed parsing requestString : " + nxpWebURLRequestString);
                e.printStackTrace();
            }
        }

        // An unparsable request string ends the call here, so nothing is loaded.
        if (nxpWebURLRequest == null) {
            return;
        }

        // Each key in the parsed map gets a new NXPSchemeAction built from that key and the shared
        // listener, replacing what the JSON produced. For example, keys a and b end with two
        // actions, both using the one listener. Without a listener the parsed actions are kept as
        // they are.
        Map<String, NXPSchemeAction> schemeActions = nxpWebURLRequest.getSchemeActions();
        if (schemeActions != null && nxpWebSchemeActionListener != null) {
            Set<String> keySet = schemeActions.keySet();
            for (String key : keySet) {
                schemeActions.put(key, new NXPSchemeAction(key, nxpWebSchemeActionListener));
            }
        }

        nxpWeb.load(nxpWebURLRequest);
    }

    /**
     * A blank URL is ignored.
     */
    public static void loadUrl(NXPWeb nxpWeb, String url) {
        if (nxpWeb == null || NXStringUtil.isNull(url)) {
            return;
        }

        nxpWeb.load(url);
    }

    public static void setOnFinishedLoadingListener(NXPWeb nxpWeb, NXPWebListener nxpWebListener) {
        if (nxpWeb == null) {
            return;
        }

        nxpWeb.setOnFinishedLoadingListener(nxpWebListener);
    }

    public static void setOnReceivedErrorListener(NXPWeb nxpWeb, NXPWebListener nxpWebListener) {
        if (nxpWeb == null) {
            return;
        }

        nxpWeb.setOnReceivedErrorListener(nxpWebListener);
    }

    public static void setCloseListener(NXPWeb nxpWeb, NPCloseListener closeListener) {
        if (nxpWeb == null) {
            return;
        }

        nxpWeb.setCloseListener(closeListener);
    }

    public static void setOnStartedLoadingListener(NXPWeb nxpWeb, NXPWebListener nxpWebListener) {
        if (nxpWeb == null) {
            return;
        }

        nxpWeb.setOnStartedLoadingListener(nxpWebListener);
    }

    /**
     * Blank or unparsable input leaves the current settings as they were, whereas create accepts
     * null settings.
     */
    public static void setWebSettings(NXPWeb nxpWeb, String webSettingsString) {
        if (nxpWeb == null || NXStringUtil.isNull(webSettingsString)) {
            return;
        }

        NXPWebSettings webSettings = null;
        try {
            webSettings = NXJsonUtil.fromObject(webSettingsString, NXPWebSettings.class);
        } catch (Exception e) {
            ToyLog.d("Failed parsing webSettingsString : " + webSettingsString);
            e.printStackTrace();
        }

        if (webSettings != null) {
            nxpWeb.setWebSettings(webSettings);
        }
    }

    /**
     * Unlike loadRequest, a missing or unparsable request does not stop the call. show still runs,
     * with a null request.
     */
    public static void showWithRequest(NXPWeb nxpWeb, Activity activity, String nxpWebURLRequestString, NXPWebSchemeActionListener nxpWebSchemeActionListener) {
        if (nxpWeb == null || activity == null) {
            return;
        }

        NXPWebURLRequest nxpWebURLRequest = null;
        if (NXStringUtil.isNotNull(nxpWebURLRequestString)) {
            try {
                nxpWebURLRequest = NXJsonUtil.fromObject(nxpWebURLRequestString, NXPWebURLRequest.class);
            } catch (Exception e) {
                ToyLog.d("Failed parsing requestString : " + nxpWebURLRequestString);
                e.printStackTrace();
            }
        }

        // The scheme actions are rebound here the same way as in loadRequest.
        if (nxpWebURLRequest != null) {
            Map<String, NXPSchemeAction> schemeActions = nxpWebURLRequest.getSchemeActions();
            if (schemeActions != null && nxpWebSchemeActionListener != null) {
                Set<String> keySet = schemeActions.keySet();
                for (String key : keySet) {
                    schemeActions.put(key, new NXPSchemeAction(key, nxpWebSchemeActionListener));
                }
            }
        }

        nxpWeb.show(activity, nxpWebURLRequest);
    }

    /**
     * Only the web object is checked; activity and url go to show as given, even when null.
     */
    public static void showWithUrl(NXPWeb nxpWeb, Activity activity, String url) {
        if (nxpWeb == null) {
            return;
        }

        nxpWeb.show(activity, url);
    }
}
