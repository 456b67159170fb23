package io.realm.internal;

/**
 * Stand-in for Realm (io.realm:realm-android 0.8x): its native storage library cannot load on
 * the JVM (Robolectric), and no registry here serves that version. The column types that the app's models use.
 */
public enum ColumnType {
    STRING
}
