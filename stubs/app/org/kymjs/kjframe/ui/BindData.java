/*
 * A small replacement of the KJFrame library annotation BindData (not served by any registry),
 * written from its callers.
 */
package org.kymjs.kjframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Fills a field of an activity from the launching intent's extra under this key. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindData {
    String key();
}
