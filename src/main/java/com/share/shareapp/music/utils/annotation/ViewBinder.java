/*
 * Walks from the target's class up through its superclasses, stopping before Object. It sets each
 * ViewBind field to root.findViewById of the annotation's id, so fields declared in superclasses
 * are bound too.
 */
package com.share.shareapp.music.utils.annotation;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Sets each @ViewBind field of target to the view of that id under root.
 */
public class ViewBinder {

    public static void bind(Object target, View root) {
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewBind bind = field.getAnnotation(ViewBind.class);
                if (bind != null) {
                    try {
                        field.setAccessible(true);
                        // An id that is not found under root leaves the field null.
                        field.set(target, root.findViewById(bind.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(field.getName(), e);
                    }
                }
            }
        }
    }
}
