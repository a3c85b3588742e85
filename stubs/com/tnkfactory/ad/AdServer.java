package com.tnkfactory.ad;

import com.tnkfactory.framework.vo.ValueObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad network's server (not part of this project): it serves the ad list and its
 * answers about each ad from the data file ad_server.json beside this class. Each row of "ads" is an
 * ad as the list carries it; its "info" object is the server's answer to requests about that ad
 * (err_code / err_msg when the server refuses it).
 */
class AdServer {

    static List<ValueObject> loadList() {
        List<ValueObject> rows = new ArrayList<>();
        try (InputStream in = AdServer.class.getResourceAsStream("ad_server.json")) {
            JSONArray ads = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("ads");
            for (int i = 0; i < ads.length(); ++i) {
                rows.add(new ValueObject(ads.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("ad_server.json cannot be read", e);
        }
        return rows;
    }

    /** The server's answer about one ad, or null when the ad is no longer served. */
    static ValueObject answer(long appId) {
        for (ValueObject row : loadList()) {
            if (row.getLong("app_id") == appId) return row.getObject("info");
        }
        return null;
    }

    /** Records a click on an ad and answers its transaction id, or null when the ad is no longer served. */
    static String click(long appId) {
        return answer(appId) == null ? null : "tr_" + appId + "_" + System.currentTimeMillis();
    }
}
