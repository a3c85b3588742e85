/*
 * Builds calls to the Arena account API. Each subclass passes a path and a name/value body. The
 * constructor then sets the Arena server's base URL from the settings, the JSON content type, and
 * the body serialized to JSON and encoded as UTF-8 bytes.
 */
package kr.co.callalin.android.sns.nxarena.api.request;

import androidx.collection.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.util.NXJsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A call to the Arena account API: a JSON body posted to the Arena server's path, answered with an
 * NXToyResult.
 */
public class NXPArenaRequest extends NXToyRequest {

    protected NXPArenaRequest(String path, Map<String, Object> body) {
        super();
        setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance()
                .getServerURL(NXPApplicationConfigInterface.ServerType.Arena).getUrl());
        setPath(path);

        Map<String, String> header = new ArrayMap<>();
        header.put("Content-Type", "application/json");
        putMessageHeader(header);
        setMessageBody(NXJsonUtil.toJsonString(body).getBytes(StandardCharsets.UTF_8));
    }

    protected static Map<String, Object> body(String... namesAndValues) {
        Map<String, Object> body = new ArrayMap<>();
        // Entries are read two at a time as name then value, and a trailing name with no value is
        // dropped, so body("email", "a", "code") gives only {email=a}.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            body.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return body;
    }
}
