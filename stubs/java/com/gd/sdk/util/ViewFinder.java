// Stand-in for the sign-in SDK's view binder (com.gd.sdk.util.ViewFinder); the SDK is private.
// Each View field of the object that is still null gets the view whose id has the field's name.
package com.gd.sdk.util;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ViewFinder {
    public static void init(Object target, View root) {
        Context context = root.getContext();
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                int id = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
                if (id == 0) {
                    continue;
                }
                View view = root.findViewById(id);
                if (view == null || !field.getType().isInstance(view)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.get(target) == null) {
                        field.set(target, view);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
