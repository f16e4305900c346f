// Stand-in for Realm's Case, written from its callers (DatabaseHelper).
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
