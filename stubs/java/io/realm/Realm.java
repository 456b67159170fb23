package io.realm;

import android.content.Context;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Realm (io.realm:realm-android 0.8x): its native storage library cannot load on
 * the JVM (Robolectric), and no registry here serves that version. Each Realm file (the default one is
 * files/default.realm of the app) is kept in memory for the life of the process, so every
 * instance opened on the same path sees the same rows. A model class Foo is backed by its
 * generated proxy io.realm.FooRealmProxy: on first use its table is made (initTable) and checked
 * (validateTable), as the real Realm does when it opens. Changes need
 * beginTransaction()/commitTransaction() and are visible at once (there is no rollback).
 */
public class Realm implements Closeable {

    public static final String DEFAULT_REALM_NAME = "default.realm";

    private static final Map<String, ImplicitTransaction> FILES = new HashMap<String, ImplicitTransaction>();

    private final ImplicitTransaction transaction;
    private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<Class<?>, ColumnInfo>();
    private boolean closed;

    private Realm(ImplicitTransaction transaction) {
        this.transaction = transaction;
    }

    public static Realm getInstance(Context context) {
        String path = new File(context.getFilesDir(), DEFAULT_REALM_NAME).getAbsolutePath();
        synchronized (FILES) {
            ImplicitTransaction transaction = FILES.get(path);
            if (transaction == null) {
                transaction = new ImplicitTransaction(path);
                FILES.put(path, transaction);
            }
            return new Realm(transaction);
        }
    }

    public String getPath() {
        return transaction.getPath();
    }

    public boolean isClosed() {
        return closed;
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public void beginTransaction() {
        checkIfValid();
        transaction.beginWrite();
    }

    public void commitTransaction() {
        checkIfValid();
        transaction.endWrite();
    }

    /**
     * Ends an open write transaction of this thread and makes the instance unusable.
     */
    @Override
    public void close() {
        if (!closed && transaction.isInWriteTransaction()) {
            transaction.endWrite();
        }
        closed = true;
    }

    /**
     * A new row in clazz's table, returned as the model's proxy; only inside a transaction.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkIfValid();
        Row row = getTable(clazz).addEmptyRow();
        return get(clazz, row);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz);
    }

    Table getTable(Class<? extends RealmObject> clazz) {
        Class<?> proxyClass = proxyClass(clazz);
        synchronized (transaction) {
            if (!columnInfos.containsKey(clazz)) {
                invokeStatic(proxyClass, "initTable");
                columnInfos.put(clazz, (ColumnInfo) invokeStatic(proxyClass, "validateTable"));
            }
        }
        return transaction.getTable((String) invokeStatic(proxyClass, "getTableName"));
    }

    <E extends RealmObject> E get(Class<E> clazz, Row row) {
        try {
            Constructor<?> constructor = proxyClass(clazz).getDeclaredConstructor(ColumnInfo.class);
            constructor.setAccessible(true);
            E object = clazz.cast(constructor.newInstance(columnInfos.get(clazz)));
            object.realm = this;
            object.row = row;
            return object;
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the proxy of " + clazz.getName(), e);
        }
    }

    private static Class<?> proxyClass(Class<?> clazz) {
        try {
            return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(clazz.getName() + " is not part of the schema for this Realm");
        }
    }

    private Object invokeStatic(Class<?> proxyClass, String method) {
        try {
            if (method.equals("getTableName")) {
                return proxyClass.getMethod(method).invoke(null);
            }
            return proxyClass.getMethod(method, ImplicitTransaction.class).invoke(null, transaction);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot call " + proxyClass.getName() + "." + method, e);
        }
    }

    private static RuntimeException rethrow(InvocationTargetException e) {
        if (e.getCause() instanceof RuntimeException) {
            return (RuntimeException) e.getCause();
        }
        return new IllegalStateException(e.getCause());
    }
}
