// Stand-in for Firebase Realtime Database: one in-memory JSON tree per process, with value and child listeners called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    // Objects are HashMaps with String keys; leaves are String, Long, Double or Boolean.
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private Handler mainHandler;

    private FirebaseDatabase() {
    }

    /**
     * No FirebaseApp is needed here, whereas Firebase's getInstance throws when the default app
     * was never initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    synchronized void register(Registration registration) {
        registrations.add(registration);
        post(registration.update(get(registration.query.path)));
    }

    synchronized void unregister(Query query, Object listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.query.sameSpec(query)) {
                registration.active = false;
                it.remove();
            }
        }
    }

    synchronized void write(List<String> path, Object value) {
        Object stored = normalize(value);
        if (path.isEmpty()) {
            root = stored;
        } else {
            root = put(root, path, 0, stored);
        }
        List<Runnable> events = new ArrayList<>();
        for (Registration registration : registrations) {
            events.addAll(registration.update(get(registration.query.path)));
        }
        post(events);
    }

    private Object get(List<String> path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    // Returns the new node for this level: objects left empty by a delete disappear, as in Firebase.
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            map.remove(path.get(index));
        } else {
            map.put(path.get(index), child);
        }
        return map.isEmpty() ? null : map;
    }

    // Callbacks run on the main thread, after the call that caused them, as Firebase delivers them.
    private void post(List<Runnable> events) {
        if (events.isEmpty()) {
            return;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        for (Runnable event : events) {
            mainHandler.post(event);
        }
    }

    static List<String> segments(String path) {
        List<String> result = new ArrayList<>();
        // Segments are taken as they are, whereas Firebase's child() rejects paths containing '.',
        // '#', '$', '[' or ']'.
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                result.add(segment);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) <= Long.MAX_VALUE) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    // Any map key is taken and turned into a string, whereas Firebase throws a
                    // DatabaseException for map keys that are not Strings and for keys containing
                    // '.', '#', '$', '[' or ']'.
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List || value instanceof Object[]) {
            List<?> list = value instanceof List ? (List<?>) value : Arrays.asList((Object[]) value);
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        // Any other class is refused here, whereas Firebase's setValue also serializes plain Java
        // objects through their getters and public fields.
        throw new IllegalArgumentException("Firebase can't store a value of " + value.getClass().getName());
    }

    // A deep copy for callers: an object whose keys are 0..n-1 comes back as a List, as in Firebase.
    static Object export(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        // Only keys that are exactly 0..n-1 count as an array here; Firebase also returns a list,
        // padded with nulls, when the integer keys are sparse but more than half of the slots up
        // to the largest key are filled.
        boolean arrayLike = true;
        for (int i = 0; i < map.size() && arrayLike; i++) {
            arrayLike = map.containsKey(String.valueOf(i));
        }
        if (arrayLike) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) {
                list.add(export(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            copy.put((String) entry.getKey(), export(entry.getValue()));
        }
        return copy;
    }

    // Firebase's order of values: null, false, true, numbers, strings, objects.
    static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }

    // Firebase's order of keys: keys that are 32-bit integers first, by value, then the others.
    static int compareKeys(String a, String b) {
        Integer intA = asInt(a);
        Integer intB = asInt(b);
        if (intA != null && intB != null) {
            return intA.compareTo(intB);
        }
        if (intA != null) {
            return -1;
        }
        if (intB != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    /**
     * No code path here ever calls onCancelled, because the tree has no security rules; Firebase,
     * by contrast, cancels a listener when a read is denied.
     */
    abstract static class Registration {
        final Query query;
        final Object listener;
        volatile boolean active = true;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        // Compares the query's new view with the last one and returns the callbacks to make.
        abstract List<Runnable> update(Object node);

        Runnable guarded(Runnable event) {
            return () -> {
                if (active) {
                    event.run();
                }
            };
        }
    }

    static class ValueRegistration extends Registration {
        private boolean delivered;
        private Object last;

        ValueRegistration(Query query, ValueEventListener listener) {
            super(query, listener);
        }

        @Override
        List<Runnable> update(Object node) {
            Object view = query.view(node);
            List<Runnable> events = new ArrayList<>();
            if (!delivered || !Objects.equals(view, last)) {
                delivered = true;
                last = view;
                DataSnapshot snapshot = new DataSnapshot(query.key(), view);
                events.add(guarded(() -> ((ValueEventListener) listener).onDataChange(snapshot)));
            }
            return events;
        }
    }

    static class ChildRegistration extends Registration {
        private LinkedHashMap<String, Object> last = new LinkedHashMap<>();

        ChildRegistration(Query query, ChildEventListener listener) {
            super(query, listener);
        }

        @Override
        List<Runnable> update(Object node) {
            ChildEventListener childListener = (ChildEventListener) listener;
            LinkedHashMap<String, Object> current = query.children(node);
            List<Runnable> events = new ArrayList<>();
            for (Map.Entry<String, Object> entry : last.entrySet()) {
                if (!current.containsKey(entry.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                    events.add(guarded(() -> childListener.onChildRemoved(snapshot)));
                }
            }
            String previous = null;
            String previousKept = null;
            for (Map.Entry<String, Object> entry : current.entrySet()) {
                String key = entry.getKey();
                String previousKey = previous;
                DataSnapshot snapshot = new DataSnapshot(key, entry.getValue());
                if (!last.containsKey(key)) {
                    events.add(guarded(() -> childListener.onChildAdded(snapshot, previousKey)));
                } else {
                    if (!Objects.equals(last.get(key), entry.getValue())) {
                        events.add(guarded(() -> childListener.onChildChanged(snapshot, previousKey)));
                        // Moved: among the children there before and after, its neighbour changed.
                        if (!Objects.equals(previousKept, previousKept(last, key, current))) {
                            events.add(guarded(() -> childListener.onChildMoved(snapshot, previousKey)));
                        }
                    }
                    previousKept = key;
                }
                previous = key;
            }
            last = current;
            return events;
        }

        // The key before this one in the old order, counting only children that are still there.
        private static String previousKept(LinkedHashMap<String, Object> old, String key, Map<String, Object> current) {
            String previous = null;
            for (String k : old.keySet()) {
                if (k.equals(key)) {
                    return previous;
                }
                if (current.containsKey(k)) {
                    previous = k;
                }
            }
            return null;
        }
    }
}
