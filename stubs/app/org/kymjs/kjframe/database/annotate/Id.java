/*
 * A small replacement of the KJFrame library annotation Id (not served by any registry),
 * written from its callers.
 */
package org.kymjs.kjframe.database.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The field KJDB uses as the primary key; its value is supplied by the app. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
