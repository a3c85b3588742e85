/*
 * Resolves server base URLs and the client id from a properties file bundled as a class resource.
 * The file is loaded once into memory by the singleton's constructor. Each lookup checks Java
 * system properties before the file, then expands ${key} references recursively through the same
 * lookup.
 */
package com.callalin.core.android;

import com.callalin.core.toylog.ToyLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the settings file shipped with the code (nxp_application_config.properties). A Java
 * system property of the same name wins over the file; values are read on every call, so a
 * changed property takes effect for the next request.
 */
public class NXPApplicationConfigManager implements NXPApplicationConfigInterface {

    /**
     * The leading slash makes getResourceAsStream look at the classpath root rather than this
     * class's package.
     */
    private static final String SETTINGS_FILE = "/nxp_application_config.properties";
    private static final String SERVER_KEY_PREFIX = "server.";
    private static final String SERVICE_CLIENT_ID_KEY = "service.clientId";
    /**
     * Matches ${name} and captures the name inside the braces, for example "base" in
     * "${base}/account".
     */
    private static final Pattern REFERENCE_PATTERN = Pattern.compile("\\$\\{([^}]+)\\}");

    private static NXPApplicationConfigManager instance;

    private final Properties settings = new Properties();

    public static synchronized NXPApplicationConfigManager getInstance() {
        if (instance == null) {
            instance = new NXPApplicationConfigManager();
        }
        return instance;
    }

    /**
     * A missing or unreadable file is logged, not thrown. The settings then stay empty, and every
     * lookup without a system property returns "".
     */
    private NXPApplicationConfigManager() {
        try (InputStream inputStream = NXPApplicationConfigManager.class.getResourceAsStream(SETTINGS_FILE)) {
            if (inputStream != null) {
                settings.load(inputStream);
            } else {
                ToyLog.e("settings file missing: " + SETTINGS_FILE);
            }
        } catch (IOException e) {
            ToyLog.e("settings file unreadable: " + e);
        }
    }

    @Override
    public ServerURL getServerURL(ServerType serverType) {
        // Forms the key from the enum constant's name, for example "server.Account" for
        // ServerType.Account.
        return new ServerURL(getSetting(SERVER_KEY_PREFIX + serverType.name()));
    }

    public String getServiceClientId() {
        return getSetting(SERVICE_CLIENT_ID_KEY);
    }

    private String getSetting(String key) {
        // The lookup order is system property, then file, then "".
        String value = System.getProperty(key, settings.getProperty(key, ""));
        Matcher matcher = REFERENCE_PATTERN.matcher(value);
        StringBuffer resolved = new StringBuffer();
        // Each reference is replaced by its own resolved value. With base=x and
        // server.Account=${base}/account, the result is "x/account".
        while (matcher.find()) {
            // quoteReplacement keeps a "$" or "\" in the resolved value from being read as a group
            // reference.
            matcher.appendReplacement(resolved, Matcher.quoteReplacement(getSetting(matcher.group(1))));
        }
        matcher.appendTail(resolved);
        return resolved.toString();
    }
}
