// Stand-in for Firebase Realtime Database's DatabaseReference: a location of the in-memory tree that can be read, listened to and written.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.segments(pathString));
        return new DatabaseReference(database, childPath);
    }

    // Replaces the value at this location (null deletes it) and tells the listeners whose view
    // changed. Maps, lists, strings, numbers and booleans are stored, as in Firebase.
    public void setValue(Object value) {
        database.write(path, value);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
