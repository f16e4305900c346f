// Stand-in for Realm's RealmResults, written from its callers (DatabaseHelper, fragments, adapters): a live
// list that reruns its query after each commit touching its class and then calls its change listeners.
package io.realm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.AbstractList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private volatile List<E> rows;

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.rows = run();
        query.store.track(this);
    }

    private List<E> run() {
        synchronized (query.store) {
            List<E> found = query.find();
            if (sortField != null) {
                Collections.sort(found, new Comparator<E>() {
                    @Override
                    public int compare(E first, E second) {
                        int order = compareValues(Realm.get(first, sortField), Realm.get(second, sortField));
                        return sortOrder == Sort.DESCENDING ? -order : order;
                    }
                });
            }
            return found;
        }
    }

    /** Numbers compare by value, other strings as text; null comes first. */
    private static int compareValues(String first, String second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        BigDecimal firstNumber = number(first);
        BigDecimal secondNumber = number(second);
        // Here two strings that both parse as numbers sort by value, so "9" comes before "10";
        // Realm orders a String field as text.
        if (firstNumber != null && secondNumber != null) {
            return firstNumber.compareTo(secondNumber);
        }
        return first.compareTo(second);
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    void refresh() {
        rows = run();
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** The same query ordered by a field. */
    public RealmResults<E> sort(String field, Sort order) {
        return new RealmResults<E>(query, field, order);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // Unlike Realm, which throws IllegalArgumentException for a null listener, this has no
        // null check.
        listeners.add(listener);
    }

    /** Throws when there is no result. */
    public E first() {
        if (rows.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return rows.get(0);
    }
}
