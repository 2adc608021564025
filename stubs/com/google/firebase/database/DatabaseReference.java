// Stand-in for the Firebase Realtime Database (not served here): a path into the in-process tree
// kept by FirebaseDatabase. Writes take effect at once; listeners hear about them on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference {

    // Ordered as in ASCII, so keys compare as strings in the order they were made.
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new SecureRandom();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime = Long.MIN_VALUE;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** pathString may hold several levels, e.g. "My_Chats/12". */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, Tree.join(path, pathString));
    }

    /** A child with a new unique key; keys made later sort after keys made earlier. */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    /** The last part of the path, or null for the root. */
    public String getKey() {
        List<String> segments = Tree.segments(path);
        return segments.isEmpty() ? null : segments.get(segments.size() - 1);
    }

    /** Replaces the node. POJOs are stored under their field names; null deletes the node. */
    public Task<Void> setValue(Object value) {
        Map<String, Object> write = new LinkedHashMap<>();
        // POJOs go through Gson, so getters are ignored and transient fields skipped, unlike
        // Firebase's own mapper.
        write.put(path, Tree.fromValue(value));
        database.write(write);
        // Already complete when returned. Firebase's task finishes only once the server has
        // accepted the write.
        return Tasks.forResult(null);
    }

    /** Sets each child named by a key (which may be a path such as "a/b") and leaves the rest. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> write = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            write.put(Tree.join(path, e.getKey()), Tree.fromValue(e.getValue()));
        }
        database.write(write);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Calls onDataChange once with the data as it is now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(path, listener);
    }

    /** Calls onDataChange now and again after every change at, under or above this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    /** 8 characters of time in milliseconds followed by 12 random characters. */
    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now <= lastPushTime) {
            // Same millisecond (or a clock that went back): count the random part up by one.
            now = lastPushTime;
            int i = lastRandom.length - 1;
            while (i >= 0 && lastRandom[i] == PUSH_CHARS.length() - 1) {
                lastRandom[i--] = 0;
            }
            if (i >= 0) lastRandom[i]++;
        } else {
            lastPushTime = now;
            for (int i = 0; i < lastRandom.length; i++) {
                lastRandom[i] = RANDOM.nextInt(PUSH_CHARS.length());
            }
        }
        char[] key = new char[8 + lastRandom.length];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % PUSH_CHARS.length()));
            time /= PUSH_CHARS.length();
        }
        for (int i = 0; i < lastRandom.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }
}
