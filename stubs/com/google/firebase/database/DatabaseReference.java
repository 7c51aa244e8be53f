package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Firebase's DatabaseReference (see README): reads and writes one place of the tree. */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        return new DatabaseReference(db, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Returns nothing in this stub and writes immediately in memory, unlike Firebase, whose
     * setValue returns a Task that completes when the server confirms.
     */
    public void setValue(Object value) {
        HashMap<String, Object> values = new HashMap<>();
        values.put(path, value);
        db.write(values);
    }

    public void updateChildren(Map<String, Object> children) {
        HashMap<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> e : children.entrySet()) values.put(path + "/" + e.getKey(), e.getValue());
        db.write(values);
    }
}
