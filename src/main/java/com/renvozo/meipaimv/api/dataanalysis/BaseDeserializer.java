/*
 * Base for Gson deserializers that build a bean in two passes: the shared Gson instance first
 * fills it from the whole element, then fillBean gets the same JSON as an object and sets the
 * nested parts by hand. Subclasses only implement fillBean, and deserialize drives both steps in
 * that order.
 */
package com.renvozo.meipaimv.api.dataanalysis;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.renvozo.meipaimv.util.GsonUtils;

import java.lang.reflect.Type;

public abstract class BaseDeserializer<T> implements JsonDeserializer<T> {

    /**
     * Returns null when the key is missing or its value is not a JSON object, so callers must
     * null-check.
     */
    JsonObject getJsonObject(JsonObject jsonObject, String key){
        return JsonHelper.getJsonObject(jsonObject, key);
    }

    <I> I fromJson3(JsonElement json, Class<I> c){
        return GsonUtils.getGson().fromJson(json, c);
    }

    T fromJson2(JsonElement json, Type type){
        return GsonUtils.getGson().fromJson(json, type);
    }

    /**
     * Called with the bean Gson has already filled, so a subclass only overwrites or adds fields
     * and must not assume they are empty.
     */
    abstract void fillBean(T t, JsonObject jsonObject);

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        T t = fromJson2(json, typeOfT);
        // getAsJsonObject throws IllegalStateException when the top-level JSON is not an object,
        // so arrays or primitives fail here rather than in fillBean.
        fillBean(t, json.getAsJsonObject());
        return t;
    }

}
