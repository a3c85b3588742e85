/*
 * Builds the sign-in request to the account server, with the base URL from the app config, a fixed
 * path, the expected result class and the login tag. The JSON body carries the npsn, account id,
 * password, both uuids and the login type, plus the optional device block when one is given.
 * NXJsonUtil writes the body, and it is sent as UTF-8 bytes.
 */
package kr.co.callalin.npaccount.auth.request;

import androidx.collection.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.util.NXJsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;

/**
 * Signs in to the account server with a provider id and password (for Arena: the SHA-512 hex of
 * the password); answered with an NXToyLoginResult.
 */
public class NXToySignInRequest extends NXToyRequest {

    public static final String PATH = "/sdk/signIn";

    public NXToySignInRequest(String npsn, String accountId, char[] password, String uuid, String uuid2,
                              int loginType, NXToySignInRequestOptionalBody optionalBody) {
        super();
        setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance()
                .getServerURL(NXPApplicationConfigInterface.ServerType.Account).getUrl());
        setPath(PATH);
        setResultClass(NXToyLoginResult.class);
        setRequestTag(NXToyRequestTag.Login.getValue());

        Map<String, String> header = new ArrayMap<>();
        header.put("Content-Type", "application/json");
        putMessageHeader(header);

        Map<String, Object> body = new ArrayMap<>();
        body.put("npsn", npsn);
        body.put("id", accountId);
        // The char array becomes a String here so that it can go into the JSON map.
        body.put("password", new String(password));
        body.put("uuid", uuid);
        body.put("uuid2", uuid2);
        body.put("loginType", loginType);
        // A null optionalBody leaves the "optional" key out of the body instead of sending it as
        // null.
        if (optionalBody != null) {
            body.put("optional", optionalBody);
        }
        setMessageBody(NXJsonUtil.toJsonString(body).getBytes(StandardCharsets.UTF_8));
    }
}
