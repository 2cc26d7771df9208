// Stand-in for the Realm database library's RealmQuery: filters a snapshot of one class's stored
// objects by field name (the model's Java field names).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> modelClass;
    private List<E> matches;

    RealmQuery(Class<E> modelClass, List<E> rows) {
        this.modelClass = modelClass;
        this.matches = rows;
    }

    /** Keeps the objects whose field equals value (a null value keeps those whose field is null). */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = RealmStore.field(modelClass, fieldName);
        List<E> kept = new ArrayList<>();
        for (E row : matches) {
            Object fieldValue = RealmStore.read(field, row);
            if (fieldValue == null ? value == null : fieldValue.equals(value)) {
                kept.add(row);
            }
        }
        matches = kept;
        return this;
    }

    /** Keeps the objects whose String field contains text; "" keeps all. */
    public RealmQuery<E> contains(String fieldName, String text, Case casing) {
        Field field = RealmStore.field(modelClass, fieldName);
        if (casing == Case.INSENSITIVE) {
            text = text.toLowerCase(Locale.ROOT);
        }
        List<E> kept = new ArrayList<>();
        for (E row : matches) {
            String fieldValue = (String) RealmStore.read(field, row);
            if (fieldValue == null) {
                fieldValue = "";
            }
            if (casing == Case.INSENSITIVE) {
                fieldValue = fieldValue.toLowerCase(Locale.ROOT);
            }
            if (fieldValue.contains(text)) {
                kept.add(row);
            }
        }
        matches = kept;
        return this;
    }

    /** The first match, or null. */
    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(modelClass, matches);
    }
}
