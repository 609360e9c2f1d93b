// Stand-in for Realm: a model's list field; a plain ArrayList whose elements are stored with their owner.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }
}
