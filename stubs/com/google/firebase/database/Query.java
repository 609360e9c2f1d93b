// Stand-in for Firebase Realtime Database's Query: a location of the in-memory tree, optionally ordered by a child and cut at a start value.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    final String orderByChild;
    final Double startAt;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, Double startAt) {
        this.database = database;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
        this.orderByChild = orderByChild;
        this.startAt = startAt;
    }

    public Query orderByChild(String path) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Can't pass null or empty path to orderByChild()");
        }
        if (orderByChild != null) {
            throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        }
        return new Query(database, this.path, path, startAt);
    }

    public Query startAt(double value) {
        if (startAt != null) {
            throw new IllegalArgumentException("Can't call startAt() or equalTo() multiple times");
        }
        return new Query(database, path, orderByChild, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        database.register(new FirebaseDatabase.ValueRegistration(this, listener));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        database.register(new FirebaseDatabase.ChildRegistration(this, listener));
        return listener;
    }

    // Removes the listener's registrations made on a query with the same location and parameters.
    public void removeEventListener(ChildEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        database.unregister(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        database.unregister(this, listener);
    }

    boolean sameSpec(Query other) {
        return path.equals(other.path) && Objects.equals(orderByChild, other.orderByChild)
                && Objects.equals(startAt, other.startAt);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    boolean isFiltered() {
        return orderByChild != null || startAt != null;
    }

    // The children of node that this query lets through, in the query's order.
    LinkedHashMap<String, Object> children(Object node) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        if (!(node instanceof Map)) {
            return result;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) node;
        List<String> keys = new ArrayList<>(map.keySet());
        keys.sort((a, b) -> {
            int c = FirebaseDatabase.compareValues(sortValue(map.get(a)), sortValue(map.get(b)));
            return c != 0 ? c : FirebaseDatabase.compareKeys(a, b);
        });
        for (String key : keys) {
            Object child = map.get(key);
            if (startAt == null || FirebaseDatabase.compareValues(sortValue(child), startAt) >= 0) {
                result.put(key, child);
            }
        }
        return result;
    }

    // The value a value listener on this query sees: the node itself, or only the children let
    // through when the query is ordered or cut.
    Object view(Object node) {
        if (!isFiltered()) {
            return node;
        }
        LinkedHashMap<String, Object> children = children(node);
        return children.isEmpty() ? null : children;
    }

    private Object sortValue(Object child) {
        if (orderByChild == null) {
            // Without an order, Firebase orders by priority, which this tree doesn't keep.
            return null;
        }
        Object value = child;
        for (String segment : FirebaseDatabase.segments(orderByChild)) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(segment) : null;
        }
        return value;
    }
}
