package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/** Stand-in for Firebase's DataSnapshot (see README): a copy of one place of the tree. */
public class DataSnapshot {

    private final String key;
    private final Object value;
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    /** The value as written, a map of the children's values, or null where nothing is stored. */
    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String path) {
        Object child = value instanceof Map ? ((Map<?, ?>) value).get(path) : null;
        return new DataSnapshot(path, child, null);
    }

    /** In key order, or by the value of the child the query is ordered by. */
    public Iterable<DataSnapshot> getChildren() {
        ArrayList<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Object name : ((Map<?, ?>) value).keySet()) children.add(child((String) name));
        if (orderBy != null) {
            Collections.sort(children, new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot a, DataSnapshot b) {
                    return Double.compare(number(a.child(orderBy).value), number(b.child(orderBy).value));
                }
            });
        }
        return children;
    }

    /** Missing values come first, then numbers in order. */
    private static double number(Object v) {
        try {
            return v == null ? Double.NEGATIVE_INFINITY : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return Double.POSITIVE_INFINITY;
        }
    }
}
