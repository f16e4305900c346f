// Stand-in for Realm's RealmQuery, written from its callers (DatabaseHelper): equalTo and contains
// conditions over String fields, joined with AND.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E> {

    final Realm.Store store;
    final Class<E> clazz;
    private final List<String[]> conditions = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        // Unlike Realm, which rejects an unknown field name here at once, this only records the
        // condition.
        conditions.add(new String[] {"=", field, value});
        return this;
    }

    /** Case sensitive. */
    public RealmQuery<E> contains(String field, String text) {
        return contains(field, text, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String field, String text, Case casing) {
        conditions.add(new String[] {casing == Case.INSENSITIVE ? "~" : "c", field, text});
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(this, null, null);
    }

    /** The stored objects matching every condition, in stored order. */
    List<E> find() {
        List<E> found = new ArrayList<>();
        synchronized (store) {
            for (RealmObject object : store.table(clazz).values()) {
                if (matches(object)) {
                    found.add(clazz.cast(object));
                }
            }
        }
        return found;
    }

    private boolean matches(RealmObject object) {
        for (String[] condition : conditions) {
            String value = Realm.get(object, condition[1]);
            String wanted = condition[2];
            boolean match;
            if ("=".equals(condition[0])) {
                match = wanted == null ? value == null : wanted.equals(value);
            } else if (value == null) {
                match = false;
            } else if ("~".equals(condition[0])) {
                match = value.toLowerCase(Locale.ROOT).contains(wanted.toLowerCase(Locale.ROOT));
            } else {
                match = value.contains(wanted);
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }
}
