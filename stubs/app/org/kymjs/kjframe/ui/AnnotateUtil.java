/*
 * A small replacement of the KJFrame library class AnnotateUtil (not served by any registry),
 * written from its callers.
 */
package org.kymjs.kjframe.ui;

import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills annotated fields by reflection, over the runtime class of the target and its superclasses
 * up to the first class of the platform or the support library.
 */
public class AnnotateUtil {

    /**
     * Sets each @BindView field to root.findViewById(id); with click = true the target, which is
     * then a View.OnClickListener, becomes the view's click listener.
     */
    public static void initBindView(Object target, View root) {
        for (Class<?> c = target.getClass(); isOwn(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                View view = root.findViewById(bind.id());
                set(field, target, view);
                if (bind.click() && view != null) {
                    view.setOnClickListener((View.OnClickListener) target);
                }
            }
        }
    }

    /** Sets each @BindData field to the extra under its key; a field whose key is absent is left as it is. */
    public static void initBindData(Object target, Bundle extras) {
        if (extras == null) {
            return;
        }
        for (Class<?> c = target.getClass(); isOwn(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindData bind = field.getAnnotation(BindData.class);
                if (bind != null && extras.containsKey(bind.key())) {
                    set(field, target, extras.get(bind.key()));
                }
            }
        }
    }

    private static boolean isOwn(Class<?> c) {
        return c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java.");
    }

    private static void set(Field field, Object target, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
