// Part of the Firebase Realtime Database stand-in: helpers for the value tree (nested maps of
// String / Long / Double / Boolean), paths, and conversion to and from Gson's JSON tree.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Tree {

    static final Gson GSON = new Gson();

    /** Keys that are plain integers come first in numeric order, then the others as strings. */
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long ia = asIndex(a);
        Long ib = asIndex(b);
        if (ia != null && ib != null) return Long.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private Tree() {
    }

    static Map<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    // ---- paths ----

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    static String join(String parent, String child) {
        List<String> all = segments(parent);
        all.addAll(segments(child));
        return String.join("/", all);
    }

    static boolean isSameOrUnder(String path, String ancestor) {
        List<String> p = segments(path);
        List<String> a = segments(ancestor);
        return p.size() >= a.size() && p.subList(0, a.size()).equals(a);
    }

    // ---- reading and writing ----

    static Object get(Map<String, Object> root, List<String> segs) {
        Object node = root.isEmpty() ? null : root;
        for (String s : segs) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    /** Stores value (already a tree value) at segs; null deletes, and emptied parents go too. */
    @SuppressWarnings("unchecked")
    static void put(Map<String, Object> root, List<String> segs, Object value) {
        if (segs.isEmpty()) {
            root.clear();
            // A leaf value written at the root is dropped here and leaves the tree empty, whereas
            // Firebase stores a string, number or boolean at the root itself.
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
        List<Map<String, Object>> trail = new ArrayList<>();
        Map<String, Object> current = root;
        for (int i = 0; i < segs.size() - 1; i++) {
            trail.add(current);
            Object next = current.get(segs.get(i));
            if (!(next instanceof Map)) {
                if (value == null) return;
                next = newNode();
                current.put(segs.get(i), next);
            }
            current = (Map<String, Object>) next;
        }
        String last = segs.get(segs.size() - 1);
        if (value == null) {
            current.remove(last);
        } else {
            current.put(last, value);
        }
        for (int i = trail.size() - 1; i >= 0; i--) {
            Object child = trail.get(i).get(segs.get(i));
            if (child instanceof Map && ((Map<?, ?>) child).isEmpty()) {
                trail.get(i).remove(segs.get(i));
            } else {
                break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = newNode();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            out.put(e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    // ---- conversion ----

    /** Any value the app writes (String, Number, Boolean, Map, List or POJO) as a tree value. */
    static Object fromValue(Object value) {
        // Gson reads every non-static, non-transient field under its field name, private fields
        // included; Firebase's own mapper reads public fields and getters and honours its
        // property-name annotation, so the keys stored for a POJO can differ from Firebase's.
        return value == null ? null : fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            BigDecimal number = new BigDecimal(p.getAsNumber().toString());
            try {
                return number.longValueExact();
            } catch (ArithmeticException notWhole) {
                return number.doubleValue();
            }
        }
        Map<String, Object> node = newNode();
        if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) node.put(String.valueOf(i), child);
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) node.put(entry.getKey(), child);
            }
        }
        return node.isEmpty() ? null : node;
    }

    @SuppressWarnings("unchecked")
    static JsonElement toJson(Object node) {
        if (node == null) return JsonNull.INSTANCE;
        if (node instanceof String) return new JsonPrimitive((String) node);
        if (node instanceof Boolean) return new JsonPrimitive((Boolean) node);
        if (node instanceof Number) return new JsonPrimitive((Number) node);
        Map<String, Object> map = (Map<String, Object>) node;
        if (isArrayLike(map)) {
            JsonArray array = new JsonArray();
            for (Object child : map.values()) array.add(toJson(child));
            return array;
        }
        JsonObject object = new JsonObject();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            object.add(e.getKey(), toJson(e.getValue()));
        }
        return object;
    }

    /** A detached copy as plain Java values: Map (in key order), List for 0..n-1 keys, leaves. */
    @SuppressWarnings("unchecked")
    static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        if (isArrayLike(map)) {
            List<Object> list = new ArrayList<>();
            for (Object child : map.values()) list.add(plain(child));
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), plain(e.getValue()));
        }
        return out;
    }

    /**
     * Only keys that run exactly 0..n-1 count as an array here. Firebase also gives a list, with
     * nulls in the gaps, when the integer keys fill more than half of the range up to the largest
     * key. So keys 0, 1 and 3 form a Map here but a four-entry List in Firebase.
     */
    private static boolean isArrayLike(Map<String, Object> map) {
        long expected = 0;
        for (String key : map.keySet()) {
            Long index = asIndex(key);
            if (index == null || index != expected++) return false;
        }
        return !map.isEmpty();
    }

    private static Long asIndex(String key) {
        if (key.isEmpty() || key.length() > 10) return null;
        if (key.length() > 1 && key.charAt(0) == '0') return null;
        for (char c : key.toCharArray()) {
            if (c < '0' || c > '9') return null;
        }
        return Long.parseLong(key);
    }
}
