// Stand-in for the storage inside the Realm database library: one in-memory store per
// configuration name, shared by every thread of the process. It keeps the model objects
// themselves, so what a query returns is the stored instance.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    private final Map<Class<?>, List<RealmObject>> rows = new LinkedHashMap<>();
    private final Map<RealmChangeListener<Realm>, Handler> listeners = new LinkedHashMap<>();

    static synchronized RealmStore forName(String name) {
        RealmStore store = STORES.get(name);
        if (store == null) {
            store = new RealmStore();
            STORES.put(name, store);
        }
        return store;
    }

    /** Forgets every store: the process starts with empty in-memory data. */
    static synchronized void clearAll() {
        STORES.clear();
    }

    /** A copy of the stored objects of this class, in the order they were first stored. */
    synchronized <E extends RealmObject> List<E> rowsOf(Class<E> modelClass) {
        List<E> copy = new ArrayList<>();
        List<RealmObject> stored = rows.get(modelClass);
        if (stored != null) {
            for (RealmObject row : stored) {
                copy.add(modelClass.cast(row));
            }
        }
        return copy;
    }

    /**
     * Stores obj, or, when a row with the same primary key is stored already, copies obj's fields
     * into that row. Returns the stored object.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E upsert(E obj) {
        List<RealmObject> stored = rows.get(obj.getClass());
        if (stored == null) {
            stored = new ArrayList<>();
            rows.put(obj.getClass(), stored);
        }
        Field key = primaryKey(obj.getClass());
        Object keyValue = read(key, obj);
        for (RealmObject row : stored) {
            if (row == obj) {
                return obj;
            }
            Object rowKey = read(key, row);
            if (rowKey == null ? keyValue == null : rowKey.equals(keyValue)) {
                copyFields(obj, row);
                return (E) row;
            }
        }
        stored.add(obj);
        obj.realmStore = this;
        return obj;
    }

    synchronized void remove(RealmObject obj) {
        List<RealmObject> stored = rows.get(obj.getClass());
        if (stored != null) {
            for (Iterator<RealmObject> it = stored.iterator(); it.hasNext(); ) {
                if (it.next() == obj) {
                    it.remove();
                }
            }
        }
        obj.realmStore = null;
    }

    synchronized void removeAll(Class<? extends RealmObject> modelClass) {
        List<RealmObject> stored = rows.remove(modelClass);
        if (stored != null) {
            for (RealmObject row : stored) {
                row.realmStore = null;
            }
        }
    }

    /** The stored class with this simple name, or null. */
    synchronized Class<?> classNamed(String simpleName) {
        for (Class<?> modelClass : rows.keySet()) {
            if (modelClass.getSimpleName().equals(simpleName)) {
                return modelClass;
            }
        }
        return null;
    }

    /** Registers the listener to be called on the current thread's Looper. */
    synchronized void addListener(RealmChangeListener<Realm> listener) {
        if (!listeners.containsKey(listener)) {
            listeners.put(listener, new Handler(Looper.myLooper()));
        }
    }

    synchronized void removeListener(RealmChangeListener<Realm> listener) {
        listeners.remove(listener);
    }

    private synchronized boolean isListening(RealmChangeListener<Realm> listener) {
        return listeners.containsKey(listener);
    }

    /** Posts onChange(realm) to each listener's thread; one removed before it runs is skipped. */
    void notifyListeners(final Realm realm) {
        Map<RealmChangeListener<Realm>, Handler> current;
        synchronized (this) {
            current = new LinkedHashMap<>(listeners);
        }
        for (Map.Entry<RealmChangeListener<Realm>, Handler> entry : current.entrySet()) {
            final RealmChangeListener<Realm> listener = entry.getKey();
            entry.getValue().post(new Runnable() {
                @Override
                public void run() {
                    if (isListening(listener)) {
                        listener.onChange(realm);
                    }
                }
            });
        }
    }

    /** The named field declared by the model class or one of its superclasses. */
    static Field field(Class<?> modelClass, String name) {
        for (Class<?> c = modelClass; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + modelClass.getSimpleName());
    }

    static Object read(Field field, Object obj) {
        try {
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException(modelClass.getSimpleName() + " has no @PrimaryKey field");
    }

    /** Copies every kept field (not static, transient or @Ignore) from one object to the other. */
    private static void copyFields(Object from, Object to) {
        for (Class<?> c = from.getClass(); c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(to, field.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
