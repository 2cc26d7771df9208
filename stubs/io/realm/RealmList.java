// Stand-in for the Realm database library's RealmList: a plain list (Gson fills it through the
// no-argument constructor) kept by value inside its stored model.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    public E first() {
        return get(0);
    }
}
