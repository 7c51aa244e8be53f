package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for the Firebase Realtime Database and the game's server behind it (see README): one
 * in-memory tree per process. Values are kept as written, a map as a subtree; listeners are called
 * through the main looper. The server's own side: beside a node's "rd" (the players) it keeps
 * "se" (the market factor, starting at 1), "count" (the players) and "online" (the players whose
 * "l" is 1, as text), and gives a player's first write under rd/uid the rank "r" = count + 1.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final ArrayList<Listener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Writes each path's value, applies the server's side, then notifies the listeners. */
    synchronized void write(Map<String, Object> values) {
        ArrayList<String> written = new ArrayList<>(values.keySet());
        TreeSet<String> servers = new TreeSet<>();
        for (String path : values.keySet()) {
            String[] s = path.split("/");
            if (s.length > 3 && s[1].equals("rd")) {
                servers.add(s[0]);
                if (get(s[0] + "/rd/" + s[2]) == null) {
                    put(s[0] + "/rd/" + s[2] + "/r", players(s[0]).size() + 1);
                    written.add(s[0] + "/rd/" + s[2] + "/r");
                }
            }
            put(path, values.get(path));
        }
        for (String node : servers) {
            int online = 0;
            for (Object player : players(node).values())
                if (player instanceof Map && "1".equals(String.valueOf(((Map<?, ?>) player).get("l")))) online++;
            if (get(node + "/se") == null) put(node + "/se", 1);
            put(node + "/count", players(node).size());
            put(node + "/online", String.valueOf(online));
            written.add(node + "/count");
            written.add(node + "/online");
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            for (String path : written) {
                if (path.equals(listener.query.path) || path.startsWith(listener.query.path + "/")
                        || listener.query.path.isEmpty()) {
                    deliver(listener);
                    break;
                }
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean single) {
        Listener l = new Listener(query, listener, single);
        if (!single) listeners.add(l);
        deliver(l);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        for (Iterator<Listener> it = listeners.iterator(); it.hasNext(); ) {
            Listener l = it.next();
            if (l.listener == listener && l.query.path.equals(path)) it.remove();
        }
    }

    private void deliver(final Listener l) {
        main.post(new Runnable() {
            @Override
            public void run() {
                DataSnapshot snapshot;
                synchronized (FirebaseDatabase.this) {
                    if (!l.single && !listeners.contains(l)) return;
                    String[] s = l.query.path.split("/");
                    snapshot = new DataSnapshot(s[s.length - 1].isEmpty() ? null : s[s.length - 1],
                            copy(get(l.query.path)), l.query.orderBy);
                }
                l.listener.onDataChange(snapshot);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private TreeMap<String, Object> players(String node) {
        Object rd = get(node + "/rd");
        return rd instanceof TreeMap ? (TreeMap<String, Object>) rd : new TreeMap<String, Object>();
    }

    private Object get(String path) {
        Object node = root;
        if (path.isEmpty()) return node;
        for (String name : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(name);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private void put(String path, Object value) {
        TreeMap<String, Object> node = root;
        String[] s = path.split("/");
        for (int i = 0; i < s.length - 1; i++) {
            Object child = node.get(s[i]);
            if (!(child instanceof TreeMap)) node.put(s[i], child = new TreeMap<String, Object>());
            node = (TreeMap<String, Object>) child;
        }
        node.put(s[s.length - 1], copy(value));
    }

    /** A map becomes a subtree of its own, which later writes and reads go into. */
    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) copy.put((String) e.getKey(), copy(e.getValue()));
        return copy;
    }

    private static final class Listener {
        final Query query;
        final ValueEventListener listener;
        final boolean single;

        Listener(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }
}
