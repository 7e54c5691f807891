/*
 * Queues log entries and writes them, on the consumer side, to rotating per-name files through one
 * java.util.logging Logger. d() and fd() wrap each message in a LocalLogInfo and add it to the
 * shared mConsumer task. The consumer callback formats the entry and calls log() on the singleton.
 * log() then swaps the Logger's handlers to the FileHandler cached for that file name. The
 * singleton fixes sLogHome once, when it is built, so setLogDir only affects that directory if it
 * is called before the first getInstance().
 */
package com.dratetor.cleansdk.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dratetor.plugin.clear.ClearModule;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Log Utility
 */
public class OpLog {
    public static final String DEFAULT_LOG = "default";
    public static final int MAX_LOG_SIZE = 500 * 1024;
    public static final int MAX_LOG_NUMS = 2;
    public static SimpleDateFormat LOG_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final String LOGGER_NAME = "clearlog";

    /**
     * Volatile so the double-checked locking in getInstance() never hands out a partly built
     * instance.
     */
    private static volatile OpLog sInstance;
    /**
     * Static and shared by every caller; it stays null if setup failed, and log() then drops all
     * entries.
     */
    private static Logger mLogger;
    private static boolean mSdCardMounted = false;

    public static AsyncConsumerTask mConsumer =
            new AsyncConsumerTask.Builder<LocalLogInfo>(
            ).mWaitTime(60000).mCallback(new AsyncConsumerTask.ConsumerCallback<LocalLogInfo>() {
                @Override
                public void consumeProduct(LocalLogInfo product) {
                    if (product != null) {
                        // "FD" marks entries queued by fd() and "D" those from d(); for example,
                        // tag "scan" and message "done" from d() become "[scan][D]/ done".
                        String level = product.skipLogcat ? "FD" : "D";
                        String message = String.format("[%s][%s]/ %s", product.tag, level, product.message);
                        OpLog.getInstance().log(message, product.skipLogcat, product.logFileName);
                    }
                }
            }).build();

    private static String sLogDir = null;
    private boolean mLogOn = false;
    public static File sLogHome;

    private static Context sAppContext;

    private OpLog() {
        initOpLog();
    }

    public static OpLog getInstance() {
        if (sInstance == null) {
            synchronized (OpLog.class) {
                if (sInstance == null) {
                    sInstance = new OpLog();
                }
            }
        }

        return sInstance;
    }

    private void initOpLog() {
        try {
            // Any exception here, such as ClearModule having no context yet, is caught below and
            // leaves mLogger null.
            sAppContext = ClearModule.getInstance().mContext.getApplicationContext();

            String sdRoot = getLogDir(sAppContext);
            if (TextUtils.isEmpty(sdRoot)) {
                mLogger = null;
                return;
            }
            sLogHome = new File(sdRoot);
            ensureEnvrionment();
        } catch (Exception e) {
            mLogger = null;
        }
    }

    /**
     * modify log root setting
     */
    public static final void setLogDir(String dir) {
        sLogDir = dir;
    }

    /**
     * enables logcat output in d()
     */
    public void setLogSwitch(boolean on) {
        mLogOn = on;
    }

    /**
     * Falls back to "clear_sdk_logs" under the app's internal files directory; the mkdirs() result
     * is not checked, so the returned path may not exist.
     */
    public static String getLogDir(Context ctx) {
        String dir = sLogDir;
        if (dir == null) {
            dir = ctx.getFilesDir().getAbsolutePath() + File.separator + "clear_sdk_logs";
        }

        File root = new File(dir);
        if (!root.exists()) {
            root.mkdirs();
        }

        return dir;
    }

    /**
     * Returns early once a Logger exists; Logger.getLogger with the same name returns the same
     * Logger object, so handlers persist across calls.
     */
    private synchronized boolean ensureEnvrionment() {
        if (mLogger != null) {
            return true;
        }

        boolean ret = true;
        try {
            if (!sLogHome.exists() && !sLogHome.mkdirs()) {
                Log.w("clear_sdk", "please check log home path!!");
            }

            mLogger = Logger.getLogger(LOGGER_NAME);
        } catch (Exception e) {
            mLogger = null;
            ret = false;
        }
        return ret;
    }

    /* Info Level */
    public void d(String tag, String message, String file) {
        // Logcat output uses info priority despite the method name, and only while
        // setLogSwitch(true) is in effect; the file entry is queued either way.
        if (mLogOn) {
            Log.i("clear_sdk_" + tag, message);
        }
        LocalLogInfo info = new LocalLogInfo();
        info.tag = tag;
        info.message = message;
        info.skipLogcat = false;
        info.logFileName = file;
        mConsumer.addProduct(info);
    }

    /* Info Level */
    public void fd(String tag, String message, String file) {
        LocalLogInfo info = new LocalLogInfo();
        info.tag = tag;
        info.message = message;
        info.skipLogcat = true;
        info.logFileName = file;
        mConsumer.addProduct(info);
    }

    /**
     * Writes logs to the log file
     */
    private void log(String message, boolean skipLogcat, String file) {
        if (!mSdCardMounted) {
            try {
                mSdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            } catch (Throwable e) {
                mSdCardMounted = false;
            }
        }

        if (mLogger == null) {
            return;
        }

        try {
            // An empty or null file name leaves the handlers untouched, so the entry goes to
            // whatever file the previous call installed, or nowhere.
            changeHandlerByLogName(file);
            if (mLogger != null) {
                // Turning off parent handlers keeps the message out of the root Logger's output,
                // so only the file handler receives it.
                mLogger.setUseParentHandlers(false);
                mLogger.info(message);

                if (skipLogcat) {
                    // After an fd() entry the parent handlers are switched back on; the next call
                    // turns them off again before writing.
                    mLogger.setUseParentHandlers(true);
                }
            }
        } catch (Exception e) {
            /* DO NOTHING */
        }
    }

    /**
     * Caches one FileHandler per log name, so the files stay open and reused; entries are replaced
     * only by fixFileHandlerBug.
     */
    private Map<String, FileHandler> mHandlerMap = new Hashtable<>();

    /**
     * change handler by log file name.
     */
    private void changeHandlerByLogName(String file) {
        if (!TextUtils.isEmpty(file)) {
            FileHandler fileHandler = mHandlerMap.get(file);
            if (fileHandler == null) {
                // "%g" is the FileHandler generation number; with MAX_LOG_NUMS of 2, name "scan"
                // rotates between scan0.log and scan1.log, each capped at 512000 bytes, in append
                // mode.
                String fileName = "/" + file + "%g.log";
                try {
                    fileHandler = new FileHandler(sLogHome.getAbsolutePath() + fileName,
                            MAX_LOG_SIZE, MAX_LOG_NUMS, true);
                    fileHandler.setLevel(Level.ALL);
                    fileHandler.setFormatter(mFormater);
                    mHandlerMap.put(file, fileHandler);
                } catch (IOException e) {
                    fileHandler = null;
                }
            } else {
                fileHandler = fixFileHandlerBug(file, fileHandler);
            }

            // Removing every handler first ensures each message lands in exactly one file.
            Handler[] allHandlers = mLogger.getHandlers();
            for (Handler handler : allHandlers) {
                mLogger.removeHandler(handler);
            }

            if (fileHandler != null) {
                mLogger.addHandler(fileHandler);
            }
        }
    }

    /**
     * 该问题是由于 FileHandler 的持有，会锁住所有可能涉及到的文件名字 --> 导致日志文件无法切换
     * 所以这里一旦发现: 所有已经被link的日志文件都找不到了(被删了) --> 那么释放(close) 对应的handler并重新创建
     */
    private FileHandler fixFileHandlerBug(String file, FileHandler fileHandler) {
        boolean linkedFileExist = false;

        String basePath = getLogDir(sAppContext);
        if (TextUtils.isEmpty(basePath)) {
            return fileHandler;
        }

        // For file "scan" this checks basePath/scan0.log and basePath/scan1.log; finding either
        // one keeps the cached handler.
        for (int index = 0; index < MAX_LOG_NUMS; ++index) {
            String path = basePath + File.separator + file + index + ".log";
            File open = new File(path);
            if (open.exists()) {
                linkedFileExist = true;
                break;
            }
        }

        if (!linkedFileExist) {
            // The old handler is closed before a new one opens the same name pattern.
            fileHandler.close();

            try {
                String fileName = "/" + file + "%g.log";
                fileHandler = new FileHandler(
                        sLogHome.getAbsolutePath() + fileName, MAX_LOG_SIZE, MAX_LOG_NUMS, true);
                fileHandler.setLevel(Level.ALL);
                fileHandler.setFormatter(mFormater);
                mHandlerMap.put(file, fileHandler);
            } catch (IOException e) {
                fileHandler = null;
            }
        }

        return fileHandler;
    }

    /**
     * May return null when initialization failed.
     */
    public static Logger getDefaultLogger() {
        return mLogger;
    }

    /**
     * log formatter
     */
    private OpLogFormatter mFormater = new OpLogFormatter();

    /**
     * Each record becomes "yyyy-MM-dd HH:mm:ss : message" plus a newline; format is synchronized
     * because the shared SimpleDateFormat is not thread-safe.
     */
    public static class OpLogFormatter extends SimpleFormatter {

        @Override
        synchronized public String format(LogRecord record) {
            return String.format("%s : %s\n", LOG_TIME.format(record.getMillis()), record.getMessage());
        }

    }

    /**
     * Carries one queued entry from d()/fd() to the consumer callback.
     */
    public static class LocalLogInfo {
        public String tag;
        public String message;
        public boolean skipLogcat;
        public String logFileName;
    }
}
