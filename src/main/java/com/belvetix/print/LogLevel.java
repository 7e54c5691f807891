/*
 * Integer log levels whose VERBOSE to ERROR values match android.util.Log's, plus ALL and NONE
 * extremes for use as thresholds, and a one-letter name lookup.
 */
package com.belvetix.print;

/**
 * log日志级别
 */

public class LogLevel {

    public static final int ALL = Integer.MIN_VALUE;

    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    public static final int NONE = Integer.MAX_VALUE;


    public static String getShortLevelName(int level){
        switch (level){
            case VERBOSE:{
                return "V";
            }
            case DEBUG:{
                return "D";
            }
            case INFO:{
                return "I";
            }
            case WARN:{
                return "W";
            }
            case ERROR:{
                return "E";
            }
            // Levels outside 2..6 are named by their distance from the nearest end: 0 gives V-2
            // and 9 gives E+3.
            default:{
                if(level < VERBOSE){
                    return "V-" + (VERBOSE - level);
                } else {
                    return "E+" + (level - ERROR);
                }
            }
        }
    }

}
