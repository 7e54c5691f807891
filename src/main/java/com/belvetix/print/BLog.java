/*
 * Static logging helper that sends each message to logcat when its level passes a threshold and,
 * once file saving is on, also hands it to a FilePrinter. Each level method formats the message,
 * checks logEnable for logcat, then calls saveToSdcard, which ignores the threshold and writes
 * only after setNativeSave has run and built the printer. setNativeSave also installs a crash
 * handler that logs uncaught throwables through e before passing them on. Level, save flag and
 * printer are static, so one setting covers the whole process.
 */
package com.belvetix.print;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

/**
 * 日志打印工具类，可选择同时保存到文件
 */
@SuppressLint("SimpleDateFormat")
public class BLog {
    /**
     * Minimum level for logcat output, compared with >= in logEnable. With the default 7, even
     * ERROR (6) is below it, so nothing reaches logcat until setDebug or syncInternalLogLevel
     * lowers it. LogLevel.ALL lets every level through and LogLevel.NONE lets none through.
     */
    private static int sLogLevel = 7;
    public static boolean isSaveSdcard = false;
    /**
     * Created at most once by initPrinter. It stays null if construction threw, and then every
     * file write returns early.
     */
    private static FilePrinter mPrinter  = null;

    public static void setDebug(int level){
        sLogLevel = level;
    }

    public static void setNativeSave(Context context){
        isSaveSdcard = true;
        // Installs a VM policy with no detections enabled, replacing whatever policy was set
        // before.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Crashes are logged at ERROR with the thread name, then passed on to the previous default
        // handler.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable err) {
                // No format arguments are passed, so the empty varargs array makes genMessage
                // leave the thread name unformatted even if it contains %.
                e("exception",err,"crash at: "+t.getName());
                if (previous != null) {
                    previous.uncaughtException(t, err);
                }
            }
        });

        initPrinter(context);
    }

    private static void initPrinter(Context context){
        // Both conditions keep the printer from being rebuilt on repeated setNativeSave calls.
        if (isSaveSdcard && mPrinter == null){
            try{
                mPrinter = new FilePrinter(context);
            }catch (Exception e){
                mPrinter = null;
            }
        }
    }

    /**
     * 保持与内部log同级
     * @param level
     */
    static void syncInternalLogLevel(int level){
        sLogLevel = level;
    }

    public static boolean logEnable(int logLevel) {
        return logLevel >= sLogLevel;
    }
    private static String genMessage(String msg, Object... args) {
        // Formats only when arguments are present; with none, msg is returned as is, so a literal
        // % in it is left alone. The file path formats again inside saveToSdcard, separately from
        // the logcat call.
        return args==null || args.length <=0 ? msg : String.format(msg, args);
    }

    public static void saveToSdcard(int logLevel, String tag, String msg) {
        saveToSdcard(logLevel, tag, msg, null);
    }

    public static void saveToSdcard(int logLevel, String tag, String msg, Throwable err) {
        // The cast passes a null array, so genMessage returns msg unformatted.
        saveToSdcard(logLevel,tag,msg,err,(Object[])null);
    }

    public static void saveToSdcard(int logLevel, String tag, String msg, Throwable err, Object... args) {
        // File output does not consult sLogLevel: any level is written once saving is enabled and
        // the printer exists.
        if (!isSaveSdcard || mPrinter == null) return;
        msg = genMessage(msg, args);
        if(err != null){
            StringBuilder stringBuilder = new StringBuilder(msg);
            StackTraceElement[] stackTraceElements = err.getStackTrace();
            // Appends one line per stack frame, indented six spaces, in the form
            // Class.method(line), e.g. com.example.Foo.bar(42).
            for (StackTraceElement element : stackTraceElements) {
                stringBuilder.append("\n");
                stringBuilder.append("      ");
                stringBuilder.append(element.getClassName());
                stringBuilder.append(".");
                stringBuilder.append(element.getMethodName());
                stringBuilder.append("(");
                stringBuilder.append(element.getLineNumber());
                stringBuilder.append(")");
            }
            mPrinter.println(logLevel, tag, stringBuilder.toString());
        }else{
            mPrinter.println(logLevel, tag, msg);
        }

    }

    public static void v(String tag, String msg) {
        if (logEnable(LogLevel.VERBOSE)) {
            Log.v(tag, msg);
        }
        // Called regardless of the logcat check, so file output follows only the save settings.
        saveToSdcard(LogLevel.VERBOSE, tag, msg);
    }
    public static void v(String tag, String msg, Throwable err) {
        if (logEnable(LogLevel.VERBOSE)) {
            Log.v(tag, msg, err);
        }
        saveToSdcard(LogLevel.VERBOSE, tag, msg, err);
    }
    public static void d(String tag, String msg, Object... args) {
        if (logEnable(LogLevel.DEBUG)) {
            Log.d(tag, genMessage(msg, args));
        }
        saveToSdcard(LogLevel.DEBUG, tag, msg, null, args);
    }
    public static void d(String tag, Throwable err, String msg, Object... args) {
        if (logEnable(LogLevel.DEBUG)) {
            Log.d(tag, genMessage(msg, args), err);
        }
        saveToSdcard(LogLevel.DEBUG, tag, msg, err, args);
    }
    public static void i(String tag, String msg, Object... args) {
        if (logEnable(LogLevel.INFO)) {
            Log.i(tag, genMessage(msg, args));
        }
        saveToSdcard(LogLevel.INFO, tag, msg, null, args);
    }
    public static void i(String tag, Throwable err, String msg, Object... args) {
        if (logEnable(LogLevel.INFO)) {
            Log.i(tag, genMessage(msg, args), err);
        }
        saveToSdcard(LogLevel.INFO, tag, msg, err, args);
    }
    public static void w(String tag, String msg, Object... args) {
        w(tag, null, msg, args);
    }
    public static void w(String tag, Throwable err, String msg, Object... args) {
        if (logEnable(LogLevel.WARN)) {
            Log.w(tag, genMessage(msg, args), err);
        }
        saveToSdcard(LogLevel.WARN, tag, msg, err, args);
    }

    public static void e(String tag, String msg, Object... args) {
        if (logEnable(LogLevel.ERROR)) {
            Log.e(tag, genMessage(msg, args));
        }
        saveToSdcard(LogLevel.ERROR, tag, msg, null, args);
    }
    public static void e(String tag, Throwable err, String msg, Object... args) {
        if (logEnable(LogLevel.ERROR)) {
            Log.e(tag, genMessage(msg, args), err);
        }
        saveToSdcard(LogLevel.ERROR, tag, msg, err, args);
    }
    /**
     * Writes to logcat only; unlike the other methods, it passes nothing to saveToSdcard.
     */
    public static void println(int logLevel, String tag, String msg) {
        if (logEnable(logLevel)) {
            Log.println(logLevel, tag, msg);
        }

    }

    public static void longMessage(String tag, String json) {
        int segmentSize = 2000;
        if(logEnable(LogLevel.INFO)){
            // 分段打印，每段带序号前缀
            String rest = json;
            int index = 1;
            // Splits into 2000-character chunks prefixed with a 1-based index. A 4500-character
            // string logs as 1: (2000 chars), 2: (2000 chars), 3: (500 chars), while a string of
            // exactly 2000 logs once as 1:.
            while (rest.length() > segmentSize) {
                Log.i(tag, index+":"+rest.substring(0, segmentSize));
                rest = rest.substring(segmentSize);
                index++;
            }
            Log.i(tag, index+":"+rest);
        }
        // The file copy receives the whole string as one entry, not the numbered segments.
        saveToSdcard(LogLevel.INFO,tag,json);
    }

}
