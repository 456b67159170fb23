package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm (io.realm:realm-android 0.8x): its native storage library cannot load on
 * the JVM (Robolectric), and no registry here serves that version. A table in memory: named, typed columns (nullable or
 * not) and rows of cells addressed by column index.
 */
public class Table {

    private final ImplicitTransaction transaction;
    private final String name;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<ColumnType> columnTypes = new ArrayList<ColumnType>();
    private final List<Boolean> columnNullable = new ArrayList<Boolean>();
    private final List<Row> rows = new ArrayList<Row>();
    private String primaryKey = "";

    Table(ImplicitTransaction transaction, String name) {
        this.transaction = transaction;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Adds a column at the end and returns its index. Existing rows get null, or "" when the
     * column is not nullable.
     */
    public synchronized long addColumn(ColumnType type, String name, boolean isNullable) {
        if (getColumnIndex(name) != -1) {
            throw new IllegalArgumentException("Column '" + name + "' already exists in " + this.name);
        }
        columnNames.add(name);
        columnTypes.add(type);
        columnNullable.add(isNullable);
        for (Row row : rows) {
            row.cells.add(defaultValue(columnNames.size() - 1));
        }
        return columnNames.size() - 1;
    }

    /**
     * "" means the table has no primary key.
     */
    public synchronized void setPrimaryKey(String columnName) {
        if (columnName.length() > 0 && getColumnIndex(columnName) == -1) {
            throw new IllegalArgumentException("Field '" + columnName + "' does not exist in " + name);
        }
        primaryKey = columnName;
    }

    public synchronized long getColumnCount() {
        return columnNames.size();
    }

    public synchronized String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public synchronized ColumnType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    public synchronized boolean isColumnNullable(long columnIndex) {
        return columnNullable.get((int) columnIndex);
    }

    /**
     * -1 when there is no column of that name.
     */
    public synchronized long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public synchronized long size() {
        return rows.size();
    }

    public synchronized Row getUncheckedRow(long index) {
        return rows.get((int) index);
    }

    /**
     * Appends a row with default cells; only inside a write transaction.
     */
    public synchronized Row addEmptyRow() {
        checkWritable();
        List<Object> cells = new ArrayList<Object>();
        for (int i = 0; i < columnNames.size(); i++) {
            cells.add(defaultValue(i));
        }
        Row row = new Row(this, cells);
        rows.add(row);
        return row;
    }

    /**
     * Removes the row at rowIndex; the rows after it move up one and the removed Row is detached.
     */
    public synchronized void remove(long rowIndex) {
        checkWritable();
        rows.remove((int) rowIndex).detach();
    }

    synchronized long indexOf(Row row) {
        return rows.indexOf(row);
    }

    void checkWritable() {
        transaction.checkInWriteTransaction();
    }

    private Object defaultValue(int columnIndex) {
        return columnNullable.get(columnIndex) ? null : "";
    }
}
