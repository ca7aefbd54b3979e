/*
 * Serialises any object to JSON with one shared Gson instance.
 */
package com.lorvevia.ergedd.util;

import com.google.gson.Gson;

/**
 * Json序列化
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
