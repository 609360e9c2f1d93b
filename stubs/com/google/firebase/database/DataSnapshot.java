// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of the value at one location of the in-memory tree.
package com.google.firebase.database;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    // Like Firebase: a Map<String, Object> for an object, a List for an array-like object, or a
    // String, Long, Double or Boolean; null where nothing is stored. Each call returns a fresh copy.
    public Object getValue() {
        return FirebaseDatabase.export(value);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }
}
