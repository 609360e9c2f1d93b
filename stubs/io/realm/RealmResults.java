// Stand-in for Realm: live query results over the in-memory store; re-read after each change, listeners told after commits.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private final Handler handler;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<E> rows = Collections.emptyList();
    private long readAt = -1;
    private boolean loaded;
    private List<Object> delivered;

    RealmResults(Realm realm, RealmQuery<E> query, boolean async) {
        this.realm = realm;
        this.query = query;
        Looper looper = Looper.myLooper();
        this.handler = looper == null ? null : new Handler(looper);
        if (async) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finishLoad();
                }
            });
        } else {
            loaded = true;
            refresh();
        }
    }

    /**
     * Unlike Realm, which keeps each thread's Realm on one version until it refreshes, rows are
     * re-read as soon as the shared store's version moves, so writes from any thread show at once,
     * even ones inside another thread's transaction that is not yet committed.
     */
    private void refresh() {
        long version = RealmStore.version();
        if (loaded && version != readAt) {
            rows = query.evaluate();
            readAt = version;
        }
    }

    @Override
    public E get(int index) {
        realm.checkOpen();
        refresh();
        return rows.get(index);
    }

    @Override
    public int size() {
        realm.checkOpen();
        refresh();
        return rows.size();
    }

    public boolean isValid() {
        return !realm.isClosed();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkOpen();
        if (handler == null) {
            throw new IllegalStateException("Change listeners can only be added on a Looper thread.");
        }
        if (listeners.isEmpty()) {
            RealmStore.observe(this);
            if (loaded) {
                refresh();
                delivered = RealmStore.fingerprint(rows);
            }
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        RealmStore.unobserve(this);
    }

    public boolean deleteAllFromRealm() {
        realm.checkOpen();
        Realm.checkWritableOnThisThread();
        refresh();
        if (rows.isEmpty()) {
            return false;
        }
        for (E row : new ArrayList<>(rows)) {
            if (!row.deleted) {
                RealmStore.delete(row);
            }
        }
        return true;
    }

    void scheduleChangeCheck(final Set<RealmObject> rewritten) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded || realm.isClosed() || listeners.isEmpty()) {
                    return;
                }
                refresh();
                List<Object> now = RealmStore.fingerprint(rows);
                if (!now.equals(delivered) || !Collections.disjoint(rows, rewritten)) {
                    delivered = now;
                    notifyListeners();
                }
            }
        });
    }

    private void finishLoad() {
        if (realm.isClosed()) {
            return;
        }
        loaded = true;
        refresh();
        delivered = RealmStore.fingerprint(rows);
        notifyListeners();
    }

    private void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }
}
