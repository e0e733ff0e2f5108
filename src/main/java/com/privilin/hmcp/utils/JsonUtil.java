package com.privilin.hmcp.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    /**
     * Thin wrappers over fastjson with its default settings; parse errors pass through as its
     * runtime exceptions.
     */
    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
