package io.realm.exceptions;

/**
 * Stand-in for Realm (io.realm:realm-android 0.8x): its native storage library cannot load on
 * the JVM (Robolectric), and no registry here serves that version. Thrown when a stored table does not
 * match the schema that a model's proxy expects.
 */
public class RealmMigrationNeededException extends RuntimeException {

    private final String canonicalRealmPath;

    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage);
        this.canonicalRealmPath = canonicalRealmPath;
    }

    public String getPath() {
        return canonicalRealmPath;
    }
}
