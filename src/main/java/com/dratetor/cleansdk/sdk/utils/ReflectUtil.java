package com.dratetor.cleansdk.sdk.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Utilities for reflect.
 *
 */
@SuppressWarnings({"rawtypes", "unchecked", "unused"})
class ReflectUtil {

    private static final String TAG = "ReflectUtil";

    /**
     * Invoke the static method.
     *
     * @param className:  class name.
     * @param methodName: method name.
     * @param paramTypes: parameter type.
     * @param args:       arguments for method invoke.
     * @return return value.
     */
    public static Object invokeStaticMethod(String className, String methodName,
                                            Class<?>[] paramTypes, Object... args) {
        try {
            Class clazz = Class.forName(className);
            if (clazz != null) {
                Method method = clazz.getMethod(methodName, paramTypes);
                if (method != null) {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Invoke the method.
     *
     * @param className:  class name.
     * @param methodName: method name.
     * @param target:     the target object.
     * @param paramTypes: parameter type.
     * @param args:       arguments for method invoke.
     * @return return value.
     */
    public static Object invokeMethod(String className, String methodName, Object target,
                                      Class<?>[] paramTypes, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            Class clazz = Class.forName(className);
            if (clazz != null) {
                Method method = clazz.getMethod(methodName, paramTypes);
                if (method != null) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Get the static field value.
     *
     * @param className: class name.
     * @param fieldName: field name.
     * @return field value.
     */
    public static final Object getStaticField(String className, String fieldName) {
        Object result = null;
        try {
            Class clazz = Class.forName(className);
            if (clazz != null) {
                Field field = clazz.getField(fieldName);
                if (field != null) {
                    result = field.get("");
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Get the field value.
     *
     * @param className: class name.
     * @param fieldName: field name.
     * @param target:    the target object.
     * @return field value.
     */
    public static final Object getField(String className, Object target, String fieldName) {
        Object result = null;
        if (target == null) {
            return null;
        }
        try {
            Class clazz = Class.forName(className);
            if (clazz != null) {
                Field field = clazz.getField(fieldName);
                if (field != null) {
                    result = field.get(target);
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }
}
