package io.realm;

import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm (io.realm:realm-android 0.8x): its native storage library cannot load on
 * the JVM (Robolectric), and no registry here serves that version. A query over one model's table: conditions on
 * field values, answered by scanning the rows in memory.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<Long> columns = new ArrayList<Long>();
    private final List<String> values = new ArrayList<String>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.getTable(clazz);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        long column = table.getColumnIndex(fieldName);
        if (column == -1) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
        columns.add(column);
        values.add(value);
        return this;
    }

    /**
     * The matching objects, in table order, as they are now.
     */
    public RealmResults<E> findAll() {
        realm.checkIfValid();
        List<Row> rows = new ArrayList<Row>();
        synchronized (table) {
            for (long i = 0; i < table.size(); i++) {
                Row row = table.getUncheckedRow(i);
                if (matches(row)) {
                    rows.add(row);
                }
            }
        }
        return new RealmResults<E>(realm, clazz, rows);
    }

    /**
     * The first matching object, or null.
     */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(Row row) {
        for (int i = 0; i < columns.size(); i++) {
            String cell = row.getString(columns.get(i));
            if (cell == null ? values.get(i) != null : !cell.equals(values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
