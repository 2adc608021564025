// Stand-in for the Firebase Realtime Database (not served here): a read-only copy of the data at
// one path of the in-process tree, taken when the change happened.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String path;
    private final Object value; // a private tree copy: nested maps and leaves, never changed

    DataSnapshot(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    /** The last part of the path, or null for the root. */
    public String getKey() {
        List<String> segments = Tree.segments(path);
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    public boolean exists() {
        return value != null;
    }

    /** String, Long, Double, Boolean, Map (children in key order) or List; null if absent. */
    public Object getValue() {
        // Only keys exactly 0..n-1 become a List. Firebase also turns mostly filled integer keys
        // into a List with null gaps.
        return Tree.plain(value);
    }

    /** The data mapped onto valueType with Gson (JSON keys are the class's field names). */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (valueType == Object.class) {
            return (T) getValue();
        }
        return Tree.GSON.fromJson(Tree.toJson(value), valueType);
    }

    /** The snapshot at a relative path such as "a/b"; it does not exist if nothing is there. */
    public DataSnapshot child(String relativePath) {
        Object node = value;
        for (String s : Tree.segments(relativePath)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        }
        return new DataSnapshot(Tree.join(path, relativePath), node);
    }

    /** The direct children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(Tree.join(path, (String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

}
