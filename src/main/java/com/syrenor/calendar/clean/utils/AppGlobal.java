/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.syrenor.calendar.clean.utils;

public class AppGlobal {
}
