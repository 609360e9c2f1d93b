// Stand-in for Realm: whether string conditions of a RealmQuery compare case-sensitively.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
