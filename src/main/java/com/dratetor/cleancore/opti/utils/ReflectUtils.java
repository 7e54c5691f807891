/*
 * Turns Java reflection lookups and calls into null or caller-supplied defaults on failure. The
 * String overloads resolve the class through getClass first, so an unknown name flows on as null
 * and ends as a null result. Field readers force accessibility before each read; only invokeMethod
 * passes exceptions on to the caller.
 */
package com.dratetor.cleancore.opti.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {
    private static final String TAG = "ReflectUtils";
    /**
     * Returns null for an unknown name or any failure while loading, so callers must null-check.
     */
    public static Class<?> getClass(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * A null clazz makes the lookup throw, which is caught and gives null; only public methods are
     * found, inherited ones included.
     */
    public static Method getMethod(Class<?> clazz, String mname, Class<?>... parameterTypes) {
        try {
            return clazz.getMethod(mname, parameterTypes);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Method getMethod(String cname, String mname, Class<?>... parameterTypes) {
        return getMethod(getClass(cname), mname, parameterTypes);
    }

    /**
     * Exceptions from the target arrive wrapped by Method.invoke and are rethrown unchanged.
     */
    public static Object invokeMethod(Method method, Object object, Object... args) throws Throwable {
        try {
            return method.invoke(object, args);
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * A null result cannot tell a failed call from a method that returned null or void.
     */
    public static Object invokeMethodNoThrow(Method method, Object object, Object... args) {
        try {
            return invokeMethod(method, object, args);
        } catch (Throwable throwable) {
        }
        return null;
    }

    /**
     * getDeclaredField sees fields of any visibility, but only those declared on this exact class,
     * not inherited ones.
     */
    public static Field getField(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            if (field != null) {
                field.setAccessible(true);
            }
            return field;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Unlike the Class overload, this finds public fields only, inherited ones included, and
     * returns the value read from inst.
     */
    public static final Object getField(String className, Object inst, String field) {
        if (inst == null) {
            return null;
        } else {
            try {
                Class clazz = Class.forName(className);
                if (clazz != null) {
                    Field f = clazz.getField(field);
                    if (f != null) {
                        return f.get(inst);
                    }
                }
            } catch (Exception e) {
            }

            return null;
        }
    }

    public static Field getField(String cname, String name) {
        return getField(getClass(cname), name);
    }

    public static Object getFieldObject(Object object, Field field, Object defVal) {
        try {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            return field.get(object);
        } catch (Throwable e) {
            return defVal;
        }
    }

    /**
     * Field.getLong widens, so an int field reads as a long; a double field cannot narrow, throws,
     * and gives defVal.
     */
    public static long getFieldLong(Object object, Field field, long defVal) {
        try {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            return field.getLong(object);
        } catch (Throwable e) {
            return defVal;
        }
    }

    public static int getFieldInt(Object object, Field field, int defVal) {
        try {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            return field.getInt(object);
        } catch (Throwable e) {
            return defVal;
        }
    }

    /**
     * The short is boxed on return, so defVal may be null.
     */
    public static Short getFieldShort(Object object, Field field, Short defVal) {
        try {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            return field.getShort(object);
        } catch (Throwable e) {
            return defVal;
        }
    }

    public static float getFieldFloat(Object object, Field field, float defVal) {
        try {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            return field.getFloat(object);
        } catch (Throwable e) {
            return defVal;
        }
    }

    public static double getFieldDouble(Object object, Field field, double defVal) {
        try {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            return field.getDouble(object);
        } catch (Throwable e) {
            return defVal;
        }
    }

    /**
     * The call has a null receiver, so an instance method fails and leaves result null; only
     * Exception is caught, so Errors pass through.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes, Object... args) {
        Object result = null;

        try {
            Class clazz = Class.forName(className);
            if (clazz != null) {
                Method method = clazz.getMethod(methodName, parameterTypes);
                if (method != null) {
                    method.setAccessible(true);
                    result = method.invoke((Object) null, args);
                }
            }
        } catch (Exception ex) {
        }

        return result;
    }
}
