package com.ixlebex.fixed_assets.shell;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** The launcher's JSON: values as the Flutter codec hands them over (Map, List, String, numbers). */
final class Json {
    private Json() {}

    /**
     * Blank or null text gives null, where JSONTokener alone would throw a JSONException on empty
     * input.
     */
    static Object parse(String text) throws JSONException {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return plain(new JSONTokener(text.trim()).nextValue());
    }

    private static Object plain(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(plain(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    static String write(Object value) {
        try {
            return GSON.toJson(value);
        } catch (RuntimeException e) {
            return GSON.toJson(String.valueOf(value));
        }
    }
}
