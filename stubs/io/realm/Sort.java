// Stand-in for Realm: the order RealmQuery.sort puts rows in.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
