package com.tnkfactory.framework.vo;

import org.json.JSONObject;

/**
 * Stand-in for the ad network SDK's ValueObject (the SDK is not part of this project): one row of
 * an ad server answer, read by key. Missing keys read as null / 0.
 */
public class ValueObject {
    private final JSONObject values;

    public ValueObject(JSONObject values) {
        this.values = values;
    }

    public String getString(String key) {
        return values.isNull(key) ? null : values.optString(key);
    }

    public int getInt(String key) {
        return values.optInt(key);
    }

    public long getLong(String key) {
        return values.optLong(key);
    }

    public ValueObject getObject(String key) {
        JSONObject object = values.optJSONObject(key);
        return object == null ? null : new ValueObject(object);
    }
}
