package io.realm;

import io.realm.internal.Row;

import java.util.AbstractList;
import java.util.List;

/**
 * Stand-in for Realm (io.realm:realm-android 0.8x): its native storage library cannot load on
 * the JVM (Robolectric), and no registry here serves that version. The objects a query found (a snapshot taken when
 * it ran, not a live view); clear() removes them from the Realm.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Row> rows;

    RealmResults(Realm realm, Class<E> clazz, List<Row> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        realm.checkIfValid();
        return realm.get(clazz, rows.get(location));
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Removes every object of these results from the Realm; only inside a transaction.
     */
    @Override
    public void clear() {
        realm.checkIfValid();
        for (Row row : rows) {
            if (row.isAttached()) {
                row.getTable().remove(row.getIndex());
            }
        }
        rows.clear();
    }
}
