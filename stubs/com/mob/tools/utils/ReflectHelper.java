/*
 * Stand-in for com.mob.tools.utils.ReflectHelper: classes, fields and methods reached by name through
 * java.lang.reflect, hidden and inherited ones included.
 */
package com.mob.tools.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectHelper {

    public static Class<?> importClass(String name) throws Throwable {
        return Class.forName(name);
    }

    public static Object getInstanceField(Object receiver, String name) throws Throwable {
        for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(receiver);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Object invokeStaticMethod(Class<?> clazz, String name, Object[] args, Class<?>[] types) throws Throwable {
        return invoke(clazz, null, name, args, types);
    }

    public static Object invokeInstanceMethod(Object receiver, String name) throws Throwable {
        return invoke(receiver.getClass(), receiver, name, new Object[0], new Class[0]);
    }

    public static Object invokeInstanceMethod(Object receiver, String name, Object[] args, Class<?>[] types) throws Throwable {
        return invoke(receiver.getClass(), receiver, name, args, types);
    }

    private static Object invoke(Class<?> clazz, Object receiver, String name, Object[] args, Class<?>[] types) throws Throwable {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method.invoke(receiver, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }
}
