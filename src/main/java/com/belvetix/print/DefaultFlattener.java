/*
 * Builds one log line from a timestamp, a level letter, a padded tag and the message, using one
 * shared day-hour-minute-second formatter.
 */
package com.belvetix.print;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 默认的log格式化方式
 */

public class DefaultFlattener {

    private static SimpleDateFormat format = new SimpleDateFormat("dd-HH:mm:ss", Locale.US);

    public CharSequence flatten(int level, String tag, String message) {
        return flatten(System.currentTimeMillis(), level,tag,message);
    }

    public CharSequence flatten(long millis, int level, String tag, String message) {
        // Tags shorter than 20 characters are padded with spaces to 20 before the colon, e.g. Net
        // becomes Net plus 17 spaces then a colon. Longer tags just get a colon appended.
        if(tag.length() < 20) {
            StringBuilder constantTag = new StringBuilder(tag);
            int length = constantTag.length();
            for(int index = length; index < 20; ++index) {
                constantTag.append(" ");
            }
            tag = constantTag.append(":").toString();
        }else {
            tag = tag+":";
        }
        return format.format(millis) +"["+ LogLevel.getShortLevelName(level) + "]   " + tag + message;
    }
}
