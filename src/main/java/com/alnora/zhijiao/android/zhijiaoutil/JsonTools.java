package com.alnora.zhijiao.android.zhijiaoutil;

import com.alnora.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON text to maps and lists and back (org.json for the structure, Gson for beans).
 */
public class JsonTools {

    /**
     * The top-level keys of a JSON object. Each value comes back as text: nested objects and
     * arrays as their JSON, numbers and booleans as written, JSON null as null.
     */
    public static Map<String, String> toMap(String json) throws JSONException {
        // Throws JSONException for text that is not a JSON object, for example an array or empty
        // text.
        JSONObject object = new JSONObject(json);
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            // JSON null is stored as null, so containsKey is true while get returns null. Numbers
            // become their text: "code":0 and "code":"0" both read as "0".
            map.put(key, value == JSONObject.NULL ? null : value.toString());
        }
        return map;
    }

    /** A JSON object with the map's entries, all values as strings. */
    public static String toJson(Map<String, String> map) {
        JSONObject object = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                try {
                    // A null value is kept as JSON null instead of dropping the key.
                    object.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
                } catch (JSONException ex) {
                    // A JSONException is rethrown unchecked, so toJson declares no checked
                    // exception.
                    throw new IllegalArgumentException(ex);
                }
            }
        }
        return object.toString();
    }

    /** Each element of a JSON array made into a bean of class cls (Gson, so nested lists work). */
    public static <T> List<T> toListBeanNoKey(String jsonArray, Class<T> cls)
            throws JSONException, InstantiationException, IllegalAccessException {
        JSONArray array = new JSONArray(jsonArray);
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            // JSON null elements become null entries, so list positions match the array.
            list.add(item == JSONObject.NULL ? null : GsonUtils.fromJson(item.toString(), cls));
        }
        return list;
    }

    /** The elements of a JSON array as strings. */
    public static List<String> toListString(String jsonArray) throws JSONException {
        JSONArray array = new JSONArray(jsonArray);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
