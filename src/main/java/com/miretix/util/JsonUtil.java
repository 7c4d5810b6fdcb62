/*
 * Wraps two shared Gson instances: a default one, and one that also writes NaN and Infinity.
 */
package com.miretix.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Gson 封装：JSON 与对象、Map 互转。格式错误时抛 Gson 的 JsonSyntaxException。
 */
public class JsonUtil {
    private static final Gson gson = new Gson();
    /** 允许 NaN、Infinity 等特殊浮点值（布局比例在屏幕尺寸为 0 时会出现） */
    private static final Gson specialFloatGson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

    /**
     * 解析 JSON 对象为 HashMap：字符串为 String，数字为 Double，嵌套对象为 Map，数组为 List；空串返回 null
     */
    @SuppressWarnings("rawtypes")
    public static HashMap parseJson(String json) {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a HashMap at the
        // top level.
        return gson.fromJson(json, new TypeToken<HashMap<String, Object>>() {
        }.getType());
    }

    public static <T> T parseJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static String toJsonByGsonBuilder(Object obj) {
        return specialFloatGson.toJson(obj);
    }
}
