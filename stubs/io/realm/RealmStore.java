// Stand-in for Realm: the in-memory tables (one per model class) that every Realm instance of the process shares.
package io.realm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import io.realm.annotations.PrimaryKey;

final class RealmStore {

    private static final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private static final Map<Class<?>, Map<String, Field>> fieldsByClass = new HashMap<>();
    private static final Set<RealmResults<?>> observed = Collections.newSetFromMap(new IdentityHashMap<RealmResults<?>, Boolean>());
    // Rows an insert or copy wrote since the last commit: as in Realm, results holding one of them
    // hear of the commit even when the values written were the same.
    private static final Set<RealmObject> written = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
    private static long version;

    private RealmStore() {
    }

    static synchronized long version() {
        return version;
    }

    static synchronized void changed() {
        version++;
    }

    static synchronized List<RealmObject> rows(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table);
    }

    // Fields a row stores: the model's own non-static, non-transient fields and those of its superclasses.
    static synchronized Map<String, Field> fields(Class<?> clazz) {
        Map<String, Field> fields = fieldsByClass.get(clazz);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    // Only static, transient and synthetic fields are skipped; a field marked
                    // @Ignore is still stored, copied and compared here, whereas Realm leaves such
                    // fields out of the schema.
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || fields.containsKey(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.put(f.getName(), f);
                }
            }
            fieldsByClass.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        Field f = fields(clazz).get(name);
        if (f == null) {
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
        return f;
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz).values()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object get(Field f, Object row) {
        try {
            return f.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object row, Object value) {
        try {
            f.set(row, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + clazz.getName() + " needs a no-argument constructor to be stored in Realm.", e);
        }
    }

    static boolean sameKey(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    static synchronized RealmObject findByPrimaryKey(Class<?> clazz, Field key, Object value) {
        List<RealmObject> table = tables.get(clazz);
        if (table != null) {
            for (RealmObject row : table) {
                if (sameKey(get(key, row), value)) {
                    return row;
                }
            }
        }
        return null;
    }

    static synchronized void add(RealmObject row) {
        List<RealmObject> table = tables.get(row.getClass());
        if (table == null) {
            table = new ArrayList<>();
            tables.put(row.getClass(), table);
        }
        row.managed = true;
        row.deleted = false;
        table.add(row);
        version++;
    }

    static synchronized void delete(RealmObject row) {
        List<RealmObject> table = tables.get(row.getClass());
        if (table != null) {
            table.remove(row);
        }
        row.deleted = true;
        version++;
    }

    // Writes an unmanaged object (and the unmanaged objects it holds) into the tables. With a primary
    // key, the stored row with the same key takes the new values; without one, a new row is added.
    @SuppressWarnings("unchecked")
    static synchronized <E extends RealmObject> E store(E object, Map<Object, Object> done) {
        // A managed row is handed back whichever thread or Realm instance stored it, since rows
        // record neither; Realm throws this same exception for objects that belong to another
        // thread's Realm.
        if (object.managed) {
            if (object.deleted) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads, or which have been deleted, cannot be copied into this Realm instance.");
            }
            return object;
        }
        Object copied = done.get(object);
        if (copied != null) {
            return (E) copied;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        Field key = primaryKey(clazz);
        E target = null;
        if (key != null) {
            target = (E) findByPrimaryKey(clazz, key, get(key, object));
        }
        boolean isNew = target == null;
        if (isNew) {
            target = newInstance(clazz);
        }
        done.put(object, target);
        for (Field f : fields(clazz).values()) {
            Object value = get(f, object);
            if (value instanceof RealmObject) {
                value = store((RealmObject) value, done);
            } else if (value instanceof List) {
                List<Object> elements = new ArrayList<>();
                for (Object element : (List<Object>) value) {
                    if (element == null && f.getType() == RealmList.class) {
                        throw new IllegalArgumentException("RealmList does not accept null values.");
                    }
                    elements.add(element instanceof RealmObject ? store((RealmObject) element, done) : element);
                }
                Object current = get(f, target);
                if (current instanceof List && current != value) {
                    ((List<Object>) current).clear();
                    ((List<Object>) current).addAll(elements);
                    value = current;
                } else {
                    List<Object> list = value instanceof RealmList ? new RealmList<>() : new ArrayList<>();
                    list.addAll(elements);
                    value = list;
                }
            }
            set(f, target, value);
        }
        if (isNew) {
            add(target);
        } else {
            version++;
        }
        written.add(target);
        return target;
    }

    // A detached deep copy of a stored object: changing it leaves the tables as they are.
    @SuppressWarnings("unchecked")
    static synchronized <E> E copyOut(E object, Map<Object, Object> done) {
        Object copied = done.get(object);
        if (copied != null) {
            return (E) copied;
        }
        Class<E> clazz = (Class<E>) object.getClass();
        E copy = newInstance(clazz);
        done.put(object, copy);
        for (Field f : fields(clazz).values()) {
            Object value = get(f, object);
            if (value instanceof RealmObject) {
                value = copyOut(value, done);
            } else if (value instanceof List) {
                List<Object> list = value instanceof RealmList ? new RealmList<>() : new ArrayList<>();
                for (Object element : (List<Object>) value) {
                    list.add(element instanceof RealmObject ? copyOut(element, done) : element);
                }
                value = list;
            }
            set(f, copy, value);
        }
        return copy;
    }

    // Values of a row's stored fields, to tell whether results changed between two commits.
    static List<Object> fingerprint(List<? extends RealmObject> rows) {
        List<Object> print = new ArrayList<>();
        for (RealmObject row : rows) {
            print.add(new Ref(row));
            for (Field f : fields(row.getClass()).values()) {
                print.add(printable(get(f, row)));
            }
        }
        return print;
    }

    private static Object printable(Object value) {
        if (value instanceof RealmObject) {
            // A linked row counts only by identity, so a change to the linked row's own fields
            // does not by itself make the holding results look changed; Realm also reports changes
            // to objects reached through links.
            return new Ref(value);
        }
        if (value instanceof List) {
            List<Object> elements = new ArrayList<>();
            for (Object element : (List<?>) value) {
                elements.add(printable(element));
            }
            return elements;
        }
        return value;
    }

    private static final class Ref {
        final Object target;

        Ref(Object target) {
            this.target = target;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Ref && ((Ref) o).target == target;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(target);
        }
    }

    static synchronized void observe(RealmResults<?> results) {
        observed.add(results);
    }

    static synchronized void unobserve(RealmResults<?> results) {
        observed.remove(results);
    }

    // After a commit: every results object with listeners checks, on its own looper, whether it changed.
    static void committed() {
        List<RealmResults<?>> toCheck;
        Set<RealmObject> rewritten = Collections.newSetFromMap(new IdentityHashMap<RealmObject, Boolean>());
        synchronized (RealmStore.class) {
            version++;
            toCheck = new ArrayList<>(observed);
            rewritten.addAll(written);
            written.clear();
        }
        for (RealmResults<?> results : toCheck) {
            results.scheduleChangeCheck(rewritten);
        }
    }

    // What a write transaction may have to undo: the rows of every table and the values of their fields.
    static synchronized Snapshot snapshot() {
        written.clear();
        Snapshot snapshot = new Snapshot();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
            snapshot.tables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            for (RealmObject row : entry.getValue()) {
                List<Object> values = new ArrayList<>();
                for (Field f : fields(row.getClass()).values()) {
                    Object value = get(f, row);
                    values.add(value);
                    values.add(value instanceof List ? new ArrayList<>((List<?>) value) : null);
                }
                snapshot.values.put(row, values);
            }
        }
        return snapshot;
    }

    @SuppressWarnings("unchecked")
    static synchronized void restore(Snapshot snapshot) {
        written.clear();
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject row : table) {
                if (!snapshot.values.containsKey(row)) {
                    row.deleted = true;
                }
            }
        }
        tables.clear();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : snapshot.tables.entrySet()) {
            tables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        for (Map.Entry<RealmObject, List<Object>> entry : snapshot.values.entrySet()) {
            RealmObject row = entry.getKey();
            List<Object> values = entry.getValue();
            int i = 0;
            for (Field f : fields(row.getClass()).values()) {
                Object value = values.get(i++);
                Object elements = values.get(i++);
                if (value instanceof List) {
                    ((List<Object>) value).clear();
                    ((List<Object>) value).addAll((List<Object>) elements);
                }
                set(f, row, value);
            }
            row.managed = true;
            row.deleted = false;
        }
        version++;
    }

    static final class Snapshot {
        final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
        final Map<RealmObject, List<Object>> values = new IdentityHashMap<>();
    }
}
