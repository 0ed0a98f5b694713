// Stand-in for Firebase Realtime Database: an immutable copy of one node.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                // The key is dropped, so a child here cannot name itself as Firebase's getKey
                // does.
                children.add(new DataSnapshot(entry.getValue()));
            }
        }
        return children;
    }

    /** Maps for objects, Lists for arrays, and String, Boolean, Long or Double for leaves. */
    public Object getValue() {
        return toJava(value);
    }

    /** Fills a new T from this node's fields by name; null where the node is absent. */
    public <T> T getValue(Class<T> type) {
        // Gson fills even private fields by name, where Firebase maps through public fields and
        // bean getters and setters.
        return value == null ? null : new Gson().fromJson(value, type);
    }

    private static Object toJava(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            double number = primitive.getAsDouble();
            return number == Math.rint(number) ? (Object) primitive.getAsLong() : (Object) number;
        }
        return primitive.getAsString();
    }
}
