// Stand-in for the Firebase Realtime Database (not served here): an in-process tree of values
// shared by the whole process. Writes apply at once; value listeners are called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /**
     * Held only in memory, so the data is gone when the process ends and no other device sees it.
     */
    private final Map<String, Object> root = Tree.newNode();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // ---- used by DatabaseReference ----

    /** Sets each path (relative to the root) to its tree value, then tells the affected listeners. */
    void write(Map<String, Object> treeValuesByPath) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, Object> e : treeValuesByPath.entrySet()) {
                Tree.put(root, Tree.segments(e.getKey()), e.getValue());
            }
            for (final Registration r : registrations) {
                if (!touches(r.path, treeValuesByPath.keySet())) {
                    continue;
                }
                Object now = Tree.copy(Tree.get(root, Tree.segments(r.path)));
                if (Objects.equals(now, r.lastSeen)) {
                    continue;
                }
                r.lastSeen = now;
                events.add(deliveryOf(r, now));
            }
        }
        for (Runnable event : events) {
            mainHandler.post(event);
        }
    }

    synchronized void readOnce(String path, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(path, Tree.copy(Tree.get(root, Tree.segments(path))));
        mainHandler.post(() -> listener.onDataChange(snapshot));
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        Registration r = new Registration(path, listener);
        r.lastSeen = Tree.copy(Tree.get(root, Tree.segments(path)));
        registrations.add(r);
        mainHandler.post(deliveryOf(r, r.lastSeen));
    }

    private Runnable deliveryOf(final Registration r, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(r.path, value);
        return () -> r.listener.onDataChange(snapshot);
    }

    /** True when a listener at listenerPath can see a write at one of the written paths. */
    private static boolean touches(String listenerPath, Iterable<String> writtenPaths) {
        for (String written : writtenPaths) {
            if (Tree.isSameOrUnder(written, listenerPath) || Tree.isSameOrUnder(listenerPath, written)) {
                return true;
            }
        }
        return false;
    }

    private static class Registration {
        final String path;
        final ValueEventListener listener;
        Object lastSeen; // a private copy of the value last handed to the listener

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
