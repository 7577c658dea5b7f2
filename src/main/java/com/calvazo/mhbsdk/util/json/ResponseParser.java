package com.calvazo.mhbsdk.util.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the service's JSON replies into flat maps of strings: a nested object or array is kept as
 * its JSON text, which the callers parse again (the "sub" field).
 */
public class ResponseParser {

    private ResponseParser() {
    }

    /** The fields of a JSON object. */
    public static HashMap<String, String> parse(String text) throws Exception {
        JsonElement element = JsonParser.parseString(text);
        if (!element.isJsonObject()) {
            throw new Exception("not a JSON object");
        }
        return fields(element.getAsJsonObject());
    }

    /** The fields of each object of a JSON array. */
    public static ArrayList<HashMap<String, String>> parseList(String text) throws Exception {
        JsonElement element = JsonParser.parseString(text);
        if (!element.isJsonArray()) {
            throw new Exception("not a JSON array");
        }
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (JsonElement item : element.getAsJsonArray()) {
            if (!item.isJsonObject()) {
                throw new Exception("not a JSON object");
            }
            list.add(fields(item.getAsJsonObject()));
        }
        return list;
    }

    private static HashMap<String, String> fields(JsonObject object) {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                map.put(entry.getKey(), null);
            } else if (value.isJsonPrimitive()) {
                map.put(entry.getKey(), value.getAsString());
            } else {
                map.put(entry.getKey(), value.toString());
            }
        }
        return map;
    }
}
