/*
 * Holds one compile-time flag that turns logging on for trash clearing.
 */
package com.dratetor.cleancore.env;

public class TrashClearEnvDex {
    public static final boolean DEBUG = false; // 是否打开Log
}
