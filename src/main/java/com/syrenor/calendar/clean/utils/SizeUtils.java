package com.syrenor.calendar.clean.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Splits a byte count into a number and a unit, for example 1536 gives {"1.5", "KB"} at scale 1.
 */
public class SizeUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Bytes are shown without decimals; larger units are rounded half-up to scale decimals.
     */
    public static String[] getFormatSizeSource(long size, int scale) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        String number = unit == 0 ? String.valueOf(size)
                : new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
        return new String[]{number, UNITS[unit]};
    }
}
