package com.callalin.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON through Gson. Neither method throws a checked exception; fromObject throws Gson's
 * JsonParseException on text that is not JSON of the class.
 */
public class NXJsonUtil {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromObject(String jsonString, Class<T> classOfT) {
        return GSON.fromJson(jsonString, classOfT);
    }
}
