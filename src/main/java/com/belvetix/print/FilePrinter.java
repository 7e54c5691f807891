/*
 * Writes each log line to a per-day file under the app's files directory. The constructor creates
 * the folder and deletes old files once. println then opens, appends to and closes the day's file
 * for every line, so no file handle is held between calls.
 */
package com.belvetix.print;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends flattened log lines to files/blog/yyyy-MM-dd.log, one file per day; files untouched for
 * a week are deleted when the printer is created.
 */
public class FilePrinter {
    /**
     * Seven days in milliseconds: 7 * 24 * 3600 * 1000 = 604,800,000; the final L makes the
     * product a long.
     */
    private static final long MAX_KEEP_MILLIS = 7 * 24 * 3600 * 1000L;

    private final File mDir;
    private final DefaultFlattener mFlattener = new DefaultFlattener();
    private final SimpleDateFormat mFileFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public FilePrinter(Context context) throws IOException {
        mDir = new File(context.getFilesDir(), "blog");
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            throw new IOException("cannot create " + mDir);
        }
        FileLastModifiedCleanStrategy strategy = new FileLastModifiedCleanStrategy(MAX_KEEP_MILLIS);
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (strategy.shouldClean(file)) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Synchronized so lines from different threads don't interleave, and so the shared
     * SimpleDateFormat, which is not thread-safe, is used by one thread at a time.
     */
    public synchronized void println(int level, String tag, String msg) {
        long now = System.currentTimeMillis();
        FileWriter writer = null;
        try {
            // The file name and the line's timestamp come from the same now, so a line written
            // just past midnight lands in the new day's file.
            writer = new FileWriter(new File(mDir, mFileFormat.format(new Date(now)) + ".log"), true);
            writer.write(mFlattener.flatten(now, level, tag, msg) + "\n");
        } catch (IOException e) {
            // a line that cannot be written is dropped
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
