package com.callalin.stub.accountserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the community API of the account server (the community home the SDK's community
 * screen shows), which cannot be had here. It adds the endpoint to an AccountServer and answers
 * from a data file (community.json beside this file): the community of the service client id the
 * request sends (a home of type 1 to 4 with its banners and threads, or the server's maintenance
 * or other error sub code), "not available" for an unknown client id, and "closed" for a country
 * the community lists in closedIn.
 *
 * Use: AccountServer server = AccountServer.start(); CommunityApi.addTo(server); server.pointClientHere();
 * and choose the community with System.setProperty("service.clientId", "community-type1").
 */
public class CommunityApi {

    public static final Path DEFAULT_DATA = Paths.get("stubs/com/callalin/stub/accountserver/community.json");
    /** The request's path: the Community server's base path (settings) and the request's own. */
    public static final String PATH = "/community/getCommunity";

    private final AccountServer server;
    private final JsonObject data;

    private CommunityApi(AccountServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    public static void addTo(AccountServer server) throws IOException {
        addTo(server, DEFAULT_DATA);
    }

    public static void addTo(AccountServer server, Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        CommunityApi api = new CommunityApi(server, data);
        server.addJsonHandler(PATH, (method, body) -> api.getCommunity(body));
    }

    private Object getCommunity(JsonObject body) {
        if (body == null || !isText(body.get("serviceClientId")) || !isText(body.get("countryCode"))) {
            return server.answer("invalid_parameter", null);
        }
        String serviceClientId = body.get("serviceClientId").getAsString();
        String countryCode = body.get("countryCode").getAsString();

        JsonElement community = data.getAsJsonObject("communities").get(serviceClientId);
        if (serviceClientId.isEmpty() || community == null) {
            return toAnswer(data.getAsJsonObject("notAvailable"));
        }
        JsonArray closedIn = community.getAsJsonObject().getAsJsonArray("closedIn");
        if (closedIn != null && closedIn.contains(new JsonPrimitive(countryCode))) {
            return toAnswer(data.getAsJsonObject("closedInCountry"));
        }
        return toAnswer(community.getAsJsonObject());
    }

    /** The answer: the entry's errorCode (0 when it has none) and text, and its home. */
    private static Map<String, Object> toAnswer(JsonObject entry) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", entry.has("errorCode") ? entry.get("errorCode").getAsInt() : 0);
        answer.put("errorText", entry.has("errorText") ? entry.get("errorText").getAsString() : "");
        answer.put("errorDetail", "");
        if (entry.has("communityHome")) {
            answer.put("communityHome", entry.get("communityHome"));
        }
        if (entry.has("userTitle")) {
            answer.put("userTitle", entry.get("userTitle").getAsString());
        }
        return answer;
    }

    /** A JSON string ("" allowed: the client sends "" for a country it does not name). */
    private static boolean isText(JsonElement element) {
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString();
    }
}
