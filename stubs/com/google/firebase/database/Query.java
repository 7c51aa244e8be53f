package com.google.firebase.database;

/** Stand-in for Firebase's Query (see README): a place in the in-memory tree, optionally ordered. */
public class Query {

    final FirebaseDatabase db;
    final String path;
    final String orderBy;

    Query(FirebaseDatabase db, String path, String orderBy) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /** Children of the snapshots it gives are ordered by that child's value. */
    public Query orderByChild(String child) {
        return new Query(db, path, child);
    }

    /** Called once with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    /** Called with the current value, then after every write at or beneath this place, until removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(path, listener);
    }
}
