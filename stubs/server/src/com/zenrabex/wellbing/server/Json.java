/*
 * Stand-in for the app's backend: small helpers over Gson's JSON tree, lenient the way the app's
 * org.json "opt" readers are (a missing or mistyped value gives the default instead of an error).
 */
package com.zenrabex.wellbing.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

final class Json {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /** The object the text holds, or null when it is empty, malformed or not an object. */
    static JsonObject parseObject(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String write(JsonElement e) {
        return GSON.toJson(e);
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    static String str(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : def;
    }

    static long lng(JsonObject o, String key, long def) {
        return lng(o == null ? null : o.get(key), def);
    }

    static long lng(JsonElement e, long def) {
        if (e == null || !e.isJsonPrimitive()) {
            return def;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        try {
            if (p.isNumber()) {
                return p.getAsNumber().longValue();
            }
            String s = p.getAsString().trim();
            return s.contains(".") ? (long) Double.parseDouble(s) : Long.parseLong(s);
        } catch (RuntimeException ex) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return def;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : "true".equalsIgnoreCase(p.getAsString());
    }

    /** An array as is, a single object as a one-element array, anything else null. */
    static JsonArray asArray(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        if (e.isJsonObject()) {
            JsonArray a = new JsonArray();
            a.add(e);
            return a;
        }
        return null;
    }

    /** Builds an object from key, value pairs; values are JsonElements, strings, numbers or booleans. */
    static JsonObject of(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String key, Object v) {
        if (v instanceof JsonElement) {
            o.add(key, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(key, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(key, (Boolean) v);
        } else if (v != null) {
            o.addProperty(key, v.toString());
        }
    }
}
