package com.lorvevia.ergedd.util;

/**
 * Another name of {@link JsonUtils}.
 */
public class JsonUtil {

    public static String toJson(Object object) {
        return JsonUtils.toJson(object);
    }
}
