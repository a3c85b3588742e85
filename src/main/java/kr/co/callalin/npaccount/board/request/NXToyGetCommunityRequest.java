/*
 * Builds the request for the game's community home, with the server base URL from the app config's
 * Community entry, a fixed path, the result class NXToyGetCommunityResult and the ShowCommunity
 * tag. The body is a JSON object with two fields, the service client id and the country code,
 * which NXJsonUtil writes and which is sent as UTF-8 bytes.
 */
package kr.co.callalin.npaccount.board.request;

import androidx.collection.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.util.NXJsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;

/**
 * Asks the community server for the game's community home (its type, banners and threads) in the
 * user's country; answered with an NXToyGetCommunityResult.
 */
public class NXToyGetCommunityRequest extends NXToyRequest {

    public static final String PATH = "/getCommunity";

    public NXToyGetCommunityRequest(String serviceClientId, String countryCode) {
        super();
        setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance()
                .getServerURL(NXPApplicationConfigInterface.ServerType.Community).getUrl());
        setPath(PATH);
        setResultClass(NXToyGetCommunityResult.class);
        setRequestTag(NXToyRequestTag.ShowCommunity.getValue());

        Map<String, String> header = new ArrayMap<>();
        header.put("Content-Type", "application/json");
        putMessageHeader(header);

        // Both values go into the body unchecked, so a null id or country reaches NXJsonUtil as
        // null.
        Map<String, Object> body = new ArrayMap<>();
        body.put("serviceClientId", serviceClientId);
        body.put("countryCode", countryCode);
        setMessageBody(NXJsonUtil.toJsonString(body).getBytes(StandardCharsets.UTF_8));
    }
}
