/*
 * Realm proxy for BlockedContact that maps its single nullable string field fullJid onto column
 * "fullJid" of table class_BlockedContact. Static helpers create the table, check an existing
 * schema against that one-column layout, and build managed objects from JSON or from unmanaged
 * copies. Instance accessors read and write the inherited row through a column index resolved at
 * validation. Equality and hashing rest on realm path, table name and row index, not on fullJid.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ixdator.yellochat.data.extension.blocking.BlockedContact;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockedContactRealmProxy extends BlockedContact
    implements RealmObjectProxy {

    /**
     * Field names returned by getFieldNames, wrapped unmodifiable so callers cannot change the
     * shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("fullJid");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Column indices are resolved once by validateTable and handed in at construction, so
     * accessors do no name lookups.
     */
    private final BlockedContactColumnInfo columnInfo;

    BlockedContactRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (BlockedContactColumnInfo) columnInfo;
    }

    @Override
    public String getFullJid() {
        // Each access first checks that the realm is usable before the row is read.
        realm.checkIfValid();
        return row.getString(columnInfo.fullJidIndex);
    }

    @Override
    public void setFullJid(String value) {
        realm.checkIfValid();
        // Null is stored as a column null, which the column allows because initTable creates it
        // nullable.
        if (value == null) {
            row.setNull(columnInfo.fullJidIndex);
        } else {
            row.setString(columnInfo.fullJidIndex, value);
        }
    }

    /**
     * Creates the table with one nullable string column only when it is missing. An existing table
     * is returned unchanged with no check of its layout, since validateTable does that.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_BlockedContact")) {
            Table table = transaction.getTable("class_BlockedContact");
            table.addColumn(ColumnType.STRING, "fullJid", true);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_BlockedContact");
    }

    public static BlockedContactColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_BlockedContact")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The BlockedContact class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_BlockedContact");
        // A column count other than one fails before names are examined, and the loop below then
        // maps that column's name to its type.
        if (table.getColumnCount() != 1) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 1 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        for (long i = 0; i < 1; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        final BlockedContactColumnInfo columnInfo = new BlockedContactColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("fullJid")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'fullJid' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("fullJid") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'fullJid' in existing Realm file.");
        }
        // Nullability must match too, since the getter and setter treat null as a stored value.
        if (!table.isColumnNullable(columnInfo.fullJidIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'fullJid' is required. Either set @Required to field 'fullJid' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }

        return columnInfo;
    }

    public static String getTableName() {
        return "class_BlockedContact";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always creates a new row, and update is not consulted. A missing fullJid key leaves the
     * field at its default, while an explicit JSON null stores null.
     */
    public static BlockedContact createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        BlockedContact obj = realm.createObject(BlockedContact.class);
        if (json.has("fullJid")) {
            if (json.isNull("fullJid")) {
                obj.setFullJid(null);
            } else {
                obj.setFullJid(json.getString("fullJid"));
            }
        }
        return obj;
    }

    public static BlockedContact createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        BlockedContact obj = realm.createObject(BlockedContact.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("fullJid")) {
                // skipValue consumes the null token so the reader advances to the next name.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setFullJid(null);
                } else {
                    obj.setFullJid(reader.nextString());
                }
            } else {
                // Unknown names are skipped, so extra JSON fields do not break parsing.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a realm with the same file path is returned as is. Anything
     * else, including an unmanaged object whose realm is null, is copied.
     */
    public static BlockedContact copyOrUpdate(Realm realm, BlockedContact object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static BlockedContact copy(Realm realm, BlockedContact newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        BlockedContact realmObject = realm.createObject(BlockedContact.class);
        // The cache maps the source object to its new managed copy before its field is set.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setFullJid(newObject.getFullJid());
        return realmObject;
    }

    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("BlockedContact = [");
        stringBuilder.append("{fullJid:");
        stringBuilder.append(getFullJid() != null ? getFullJid() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Identity hash built from realm path, table name and row index, matching equals, so two
     * proxies on the same row hash alike whatever fullJid holds.
     */
    @Override
    public int hashCode() {
        int result = 17;
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int: index 2^32+5 gives (2^32+5) xor 1 = 2^32+4, which
        // narrows to 4.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // This is an exact class check, so only another proxy of this type can be equal.
        if (o == null || getClass() != o.getClass()) return false;
        BlockedContactRealmProxy aBlockedContact = (BlockedContactRealmProxy)o;

        String realmName = realm.getPath();
        String otherRealmName = aBlockedContact.realm.getPath();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aBlockedContact.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aBlockedContact.row.getIndex()) return false;

        return true;
    }

    /**
     * Holds the resolved column index for fullJid and registers it in the name-to-index map of the
     * base ColumnInfo.
     */
    static final class BlockedContactColumnInfo extends ColumnInfo {
        public final long fullJidIndex;

        BlockedContactColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(1);
            this.fullJidIndex = getValidColumnIndex(path, table, "BlockedContact", "fullJid");
            indicesMap.put("fullJid", fullJidIndex);
            setIndicesMap(indicesMap);
        }
    }
}
