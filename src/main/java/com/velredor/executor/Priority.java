/*
 * Task priority levels, declared starting from IMMEDIATE.
 */
package com.velredor.executor;

public enum Priority {
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW,
    priority
}
