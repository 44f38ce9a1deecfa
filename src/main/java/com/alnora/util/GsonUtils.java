package com.alnora.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson for turning beans into JSON text and back. A malformed text throws Gson's
 * unchecked JsonSyntaxException, which callers catch where they expect it.
 */
public class GsonUtils {

    /**
     * Gson instances are thread-safe, so one is shared by all callers.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /**
     * For generic types, e.g. {@code new TypeToken<List<BookDetail>>(){}.getType()}.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
