package io.realm;

import io.realm.internal.Row;

/**
 * Stand-in for Realm (io.realm:realm-android 0.8x): its native storage library cannot load on
 * the JVM (Robolectric), and no registry here serves that version. Base of the models: an object made by
 * Realm.createObject (or read back by a query) is the model's generated proxy, whose accessors
 * read and write row; a model made with new has no row and keeps its own fields.
 */
public abstract class RealmObject {

    protected Row row;
    protected Realm realm;

    /**
     * True while the object's Realm is open and its row has not been removed.
     */
    public boolean isValid() {
        return realm != null && !realm.isClosed() && row != null && row.isAttached();
    }
}
