package io.realm.internal;

/**
 * Stand-in for Realm (io.realm:realm-android 0.8x): its native storage library cannot load on
 * the JVM (Robolectric), and no registry here serves that version. Marks the generated classes (io.realm.<Model>RealmProxy)
 * that back a model's accessors with a table row.
 */
public interface RealmObjectProxy {
}
