// Stand-in for Realm: in-memory database of model objects, one instance per thread over a process-wide store.
package io.realm;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.lang.reflect.Field;

public class Realm {

    private static final ThreadLocal<Realm> instances = new ThreadLocal<>();

    private final Thread thread = Thread.currentThread();
    private int references;
    private boolean closed;
    private RealmStore.Snapshot transaction;

    private Realm() {
    }

    // Like Realm's cache: the same thread gets the same open instance back, counted once per call.
    public static Realm getDefaultInstance() {
        // No Realm.init(Context) call is needed before this in the stub, whereas Realm throws an
        // IllegalStateException when getDefaultInstance runs before init.
        Realm realm = instances.get();
        if (realm == null || realm.closed) {
            realm = new Realm();
            instances.set(realm);
        }
        realm.references++;
        return realm;
    }

    static void checkWritableOnThisThread() {
        Realm realm = instances.get();
        if (realm == null || realm.transaction == null) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (transaction == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        if (closed) {
            return;
        }
        checkOpen();
        references--;
        if (references <= 0) {
            if (transaction != null) {
                cancelTransaction();
            }
            closed = true;
            instances.remove();
        }
    }

    public void beginTransaction() {
        checkOpen();
        if (transaction != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        transaction = RealmStore.snapshot();
    }

    public void commitTransaction() {
        checkInTransaction();
        transaction = null;
        RealmStore.committed();
    }

    public void cancelTransaction() {
        checkInTransaction();
        RealmStore.Snapshot snapshot = transaction;
        transaction = null;
        RealmStore.restore(snapshot);
    }

    public boolean isInTransaction() {
        checkOpen();
        return transaction != null;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkOpen();
        if (realmObject == null || !realmObject.managed || realmObject.deleted) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return RealmStore.copyOut(realmObject, new IdentityHashMap<Object, Object>());
    }

    public <E extends RealmObject> java.util.List<E> copyFromRealm(Iterable<E> realmObjects) {
        java.util.List<E> copies = new java.util.ArrayList<>();
        for (E realmObject : realmObjects) {
            copies.add(copyFromRealm(realmObject));
        }
        return copies;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (RealmStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass().getName());
        }
        return RealmStore.store(object, new IdentityHashMap<Object, Object>());
    }

    public void insertOrUpdate(RealmObject object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        }
        RealmStore.store(object, new IdentityHashMap<Object, Object>());
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        checkInTransaction();
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
        }
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (RealmObject object : objects) {
            if (object == null) {
                throw new IllegalArgumentException("Null objects cannot be inserted into Realm.");
            }
            RealmStore.store(object, done);
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        Field key = RealmStore.primaryKey(clazz);
        if (key == null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName() + "' does not have a primary key defined.");
        }
        Object value = keyValue(key, primaryKeyValue);
        if (RealmStore.findByPrimaryKey(clazz, key, value) != null) {
            // A duplicate key gives a plain IllegalArgumentException in this stub, while Realm
            // throws its RealmPrimaryKeyConstraintException here.
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue + " .");
        }
        E object = RealmStore.newInstance(clazz);
        RealmStore.set(key, object, value);
        RealmStore.add(object);
        return object;
    }

    private static Object keyValue(Field key, Object value) {
        Class<?> type = key.getType();
        if (value == null) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("Primary key field '" + key.getName() + "' cannot be null.");
            }
            return null;
        }
        if (value instanceof Number) {
            long number = ((Number) value).longValue();
            if (type == long.class || type == Long.class) return number;
            if (type == int.class || type == Integer.class) return (int) number;
            if (type == short.class || type == Short.class) return (short) number;
            if (type == byte.class || type == Byte.class) return (byte) number;
        }
        if (type.isInstance(value)) {
            return value;
        }
        throw new IllegalArgumentException("Primary key field '" + key.getName() + "' is a " + type.getSimpleName() + ", not a " + value.getClass().getSimpleName() + ".");
    }
}
