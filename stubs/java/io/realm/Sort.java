// Stand-in for Realm's Sort, written from its callers (DatabaseHelper).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
