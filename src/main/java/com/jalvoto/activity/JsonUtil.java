/*
 * Turns a JSON string into an object of the given class with Gson. Malformed text gives null
 * instead of an exception, so callers only have to check for null.
 */
package com.jalvoto.activity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonUtil {

    // 解析json，失败返回null
    public static <T> T jsonToObj(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
