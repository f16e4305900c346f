// Stand-in for Realm's RealmObject, written from its callers: the models extend it and DatabaseHelper
// deletes with deleteFromRealm().
package io.realm;

public abstract class RealmObject {

    /** The store holding this object; null for an object made with new and never stored. */
    transient Realm.Store store;

    /** Deletes this object from its Realm (written out at the end of the transaction). */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("This object is not stored in a Realm");
        }
        store.remove(this);
    }
}
