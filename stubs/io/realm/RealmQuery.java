// Stand-in for Realm: conditions over one model class, read from the models' fields by name, run on the in-memory store.
package io.realm;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object row);
    }

    // Conditions joined by AND, alternatives joined by OR (or() starts the next alternative).
    private static final class Group implements Condition {
        final List<List<Condition>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<Condition>());
        }

        List<Condition> current() {
            return alternatives.get(alternatives.size() - 1);
        }

        @Override
        public boolean matches(Object row) {
            for (List<Condition> conditions : alternatives) {
                boolean all = true;
                for (Condition condition : conditions) {
                    if (!condition.matches(row)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Group root = new Group();
    private final Deque<Group> open = new ArrayDeque<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        open.push(root);
    }

    private Field field(String fieldName, Class<?>... types) {
        Field f = RealmStore.field(clazz, fieldName);
        for (Class<?> type : types) {
            if (f.getType() == type) {
                return f;
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + f.getType().getSimpleName() + " in class '" + clazz.getSimpleName() + "'.");
    }

    private RealmQuery<E> add(Condition condition) {
        realm.checkOpen();
        open.peek().current().add(condition);
        return this;
    }

    private static boolean same(String a, String b, Case casing) {
        return casing == Case.INSENSITIVE ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        final Field f = field(fieldName, String.class);
        final String expected = value;
        return add(new Condition() {
            @Override
            public boolean matches(Object row) {
                Object actual = RealmStore.get(f, row);
                return actual == null ? expected == null : expected != null && same((String) actual, expected, Case.SENSITIVE);
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        final Field f = field(fieldName, int.class, Integer.class, long.class, Long.class, short.class, Short.class, byte.class, Byte.class);
        final Integer expected = value;
        return add(new Condition() {
            @Override
            public boolean matches(Object row) {
                Object actual = RealmStore.get(f, row);
                return actual == null ? expected == null : expected != null && ((Number) actual).longValue() == expected.longValue();
            }
        });
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        final Field f = field(fieldName, String.class);
        final String excluded = value;
        return add(new Condition() {
            @Override
            public boolean matches(Object row) {
                Object actual = RealmStore.get(f, row);
                return actual == null ? excluded != null : excluded == null || !same((String) actual, excluded, Case.SENSITIVE);
            }
        });
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        final Field f = field(fieldName, String.class);
        if (value == null) {
            throw new IllegalArgumentException("Cannot search for a null substring in field '" + fieldName + "'.");
        }
        // Case-insensitive matching here lowercases any Unicode text, while Realm's INSENSITIVE
        // works only for Latin-1 characters, so non-Latin text can match here and not in Realm.
        final String part = casing == Case.INSENSITIVE ? value.toLowerCase(Locale.ROOT) : value;
        final Case how = casing;
        return add(new Condition() {
            @Override
            public boolean matches(Object row) {
                Object actual = RealmStore.get(f, row);
                if (actual == null) {
                    return false;
                }
                String text = how == Case.INSENSITIVE ? ((String) actual).toLowerCase(Locale.ROOT) : (String) actual;
                return text.contains(part);
            }
        });
    }

    public RealmQuery<E> beginGroup() {
        Group group = new Group();
        add(group);
        open.push(group);
        return this;
    }

    public RealmQuery<E> or() {
        realm.checkOpen();
        Group group = open.peek();
        if (group.current().isEmpty()) {
            throw new IllegalStateException("Missing left-hand side of OR.");
        }
        group.alternatives.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        realm.checkOpen();
        if (open.size() < 2) {
            throw new IllegalStateException("endGroup() without a matching beginGroup().");
        }
        checkComplete(open.pop());
        return this;
    }

    private static void checkComplete(Group group) {
        if (group.alternatives.size() > 1 && group.current().isEmpty()) {
            throw new IllegalStateException("Missing right-hand side of OR.");
        }
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        realm.checkOpen();
        this.sortField = RealmStore.field(clazz, fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    // Matching rows in table order, or sorted (nulls first when ascending) if sort() was called.
    List<E> evaluate() {
        if (open.size() != 1) {
            throw new IllegalStateException("Missing endGroup(): every beginGroup() needs one.");
        }
        checkComplete(root);
        List<E> out = new ArrayList<>();
        for (RealmObject row : RealmStore.rows(clazz)) {
            if (!row.deleted && root.matches(row)) {
                out.add(clazz.cast(row));
            }
        }
        if (sortField != null) {
            final Field f = sortField;
            Comparator<E> byField = new Comparator<E>() {
                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public int compare(E a, E b) {
                    Object x = RealmStore.get(f, a);
                    Object y = RealmStore.get(f, b);
                    if (x == null || y == null) {
                        return x == y ? 0 : (x == null ? -1 : 1);
                    }
                    if (x instanceof Number && y instanceof Number && !(x instanceof Double || x instanceof Float)) {
                        return Long.compare(((Number) x).longValue(), ((Number) y).longValue());
                    }
                    return ((Comparable) x).compareTo(y);
                }
            };
            Collections.sort(out, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(byField) : byField);
        }
        return out;
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(realm, this, false);
    }

    // Loaded on this thread's looper; listeners added now are told once the rows are there.
    public RealmResults<E> findAllAsync() {
        realm.checkOpen();
        if (Looper.myLooper() == null) {
            throw new IllegalStateException("Async queries need a Looper thread.");
        }
        return new RealmResults<>(realm, this, true);
    }

    public E findFirst() {
        realm.checkOpen();
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
