// Stand-in for the Realm database library's RealmResults: the objects a query found, as a list
// fixed when the query ran (a later commit does not change it; query again to see it).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final Class<E> modelClass;

    RealmResults(Class<E> modelClass, Collection<E> rows) {
        super(rows);
        this.modelClass = modelClass;
    }

    /**
     * Returns new results ordered by the field (String, number, boolean or Date; null first when
     * ascending). The sort is stable, so an earlier sort still orders objects equal in this field.
     */
    public RealmResults<E> sort(String fieldName, final Sort order) {
        final Field field = RealmStore.field(modelClass, fieldName);
        RealmResults<E> sorted = new RealmResults<>(modelClass, this);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> x = (Comparable<Object>) RealmStore.read(field, order == Sort.ASCENDING ? a : b);
                Object y = RealmStore.read(field, order == Sort.ASCENDING ? b : a);
                return x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
            }
        });
        return sorted;
    }

}
