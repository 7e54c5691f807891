package com.syrenor.calendar.clean.utils;

/**
 * Size texts of the scan and clean screens, two decimals, number and unit joined without a space.
 */
public class SysOptUtils {

    public static String[] getFormatSizeSource(long size) {
        return SizeUtils.getFormatSizeSource(size, 2);
    }

    public static String getFormatSize(long size) {
        String[] source = getFormatSizeSource(size);
        return source[0] + source[1];
    }
}
