package io.realm.internal;

import java.util.List;

/**
 * Stand-in for Realm (io.realm:realm-android 0.8x): its native storage library cannot load on
 * the JVM (Robolectric), and no registry here serves that version. One row of a Table: cells read and written by column
 * index. A removed row is detached and can no longer be read or written.
 */
public class Row {

    private final Table table;
    final List<Object> cells;
    private boolean attached = true;

    Row(Table table, List<Object> cells) {
        this.table = table;
        this.cells = cells;
    }

    public Table getTable() {
        return table;
    }

    /**
     * The row's current position in its table, -1 once removed.
     */
    public long getIndex() {
        return table.indexOf(this);
    }

    public boolean isAttached() {
        return attached;
    }

    public String getString(long columnIndex) {
        synchronized (table) {
            checkAttached();
            checkType(columnIndex, ColumnType.STRING);
            return (String) cells.get((int) columnIndex);
        }
    }

    public void setString(long columnIndex, String value) {
        if (value == null) {
            throw new IllegalArgumentException("Null String is not allowed, use setNull()");
        }
        synchronized (table) {
            table.checkWritable();
            checkAttached();
            checkType(columnIndex, ColumnType.STRING);
            cells.set((int) columnIndex, value);
        }
    }

    public void setNull(long columnIndex) {
        synchronized (table) {
            table.checkWritable();
            checkAttached();
            if (!table.isColumnNullable(columnIndex)) {
                throw new IllegalArgumentException("Column '" + table.getColumnName(columnIndex) + "' is not nullable");
            }
            cells.set((int) columnIndex, null);
        }
    }

    void detach() {
        attached = false;
    }

    private void checkAttached() {
        if (!attached) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
    }

    private void checkType(long columnIndex, ColumnType type) {
        if (table.getColumnType(columnIndex) != type) {
            throw new IllegalArgumentException("Column '" + table.getColumnName(columnIndex) + "' is not of type " + type);
        }
    }
}
