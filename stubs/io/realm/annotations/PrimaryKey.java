// Stand-in for the Realm database library's @PrimaryKey annotation: marks the field that
// Realm.copyToRealmOrUpdate uses to find an existing row.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
