package com.renvozo.meipaimv.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {
    private final static Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    /**
     * 解析json, 解析异常时返回null。
     *
     * @param json  json数据
     * @param clazz 处理的类型
     * @param <T>   泛型
     * @return T 泛型对象
     */
    public static <T> T fromJson4(String json, Type clazz) {
        // Any parse exception is printed and null is returned. The caller's target type fixes T
        // without a check.
        T t = null;
        try {
            t = getGson().fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
