// Stand-in for Realm: base class of the stored models; a row of the in-memory store once it is managed.
package io.realm;

public abstract class RealmObject {

    // transient: kept out of Gson's JSON and out of the stored fields
    transient boolean managed;
    transient boolean deleted;

    public RealmObject() {
    }

    public final boolean isValid() {
        return !deleted;
    }

    public final void deleteFromRealm() {
        if (!managed) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (deleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        Realm.checkWritableOnThisThread();
        RealmStore.delete(this);
    }
}
