/*
 * Decides whether a file is older than a fixed age, measured from its last-modified time to now.
 */
package com.belvetix.print;

import java.io.File;

/**
 * 根据最后修改时间判断文件是否超出保留时间需要清除
 */

public class FileLastModifiedCleanStrategy{
    private long maxTimeMillis;

    public FileLastModifiedCleanStrategy(long maxTimeMillis) {
        this.maxTimeMillis = maxTimeMillis;
    }

    public boolean shouldClean(File file) {
        long lastModified = System.currentTimeMillis() - file.lastModified();
        // Strictly greater: a file exactly maxTimeMillis old is kept.
        return lastModified > this.maxTimeMillis;
    }

}
