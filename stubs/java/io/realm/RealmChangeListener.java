// Stand-in for Realm's RealmChangeListener, written from its callers (DatabaseHelper, fragments).
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
