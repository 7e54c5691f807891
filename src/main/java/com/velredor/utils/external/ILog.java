/*
 * Declares methods taking a tag and a message, some also a Throwable, plus getAllDebugString,
 * which returns a list of strings.
 */
package com.velredor.utils.external;

import java.util.List;

public interface ILog {
    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);

    List<String> getAllDebugString();

    void m(String tag, String msg);
}
