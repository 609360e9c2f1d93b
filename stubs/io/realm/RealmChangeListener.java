// Stand-in for Realm: told on its looper after a commit that changed the results it watches.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
