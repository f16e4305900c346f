// Stand-in for Realm's io.realm.r (an ordered collection read by index), written from its callers (the adapters).
package io.realm;

public interface r<E> {
    E a(int index);
}
