package com.dratetor.cleansdk;

/**
 * Services the host app offers to the SDK, looked up by interface class; null when not offered.
 */
public interface IFunctionManager {
    Object query(Class<?> clazz);
}
