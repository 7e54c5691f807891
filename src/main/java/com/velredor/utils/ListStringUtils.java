/*
 * Converts between a list of strings and a single string joined by a separator.
 */
package com.velredor.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ListStringUtils {

    public static final String LIST_TO_STRING_SEPARATOR = ";";

    // 将List转换成以指定分隔符分隔的字符串
    public static String listToString(List<String> list, String separator) {
        StringBuffer buffer = new StringBuffer();

        if (list == null || list.isEmpty()) {
            return buffer.toString();
        }

        // The first element is appended without a separator, so none leads or trails; for example,
        // [a, b, c] with ";" gives "a;b;c", and a null element is written as "null".
        buffer.append(list.get(0));

        for (int i = 1, size = list.size(); i < size; i++) {
            buffer.append(separator);

            String valueStr = list.get(i);
            buffer.append(valueStr);
        }

        return buffer.toString();
    }

    public static List<String> stringToList(String text, String separator) {
        List<String> portFilteList = new ArrayList<>();

        if (!TextUtils.isEmpty(text)) {
            // split treats separator as a regular expression and drops trailing empty strings, so
            // "a;b;;" gives [a, b]; null or empty text gives an empty list.
            String[] strArray = text.split(separator);

            for (String str : strArray) {
                portFilteList.add(str);
            }
        }

        return portFilteList;
    }
}
