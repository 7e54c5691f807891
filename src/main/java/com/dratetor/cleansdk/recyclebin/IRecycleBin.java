/*
 * Declares a recycle bin that takes files with an operate type, safe time and source, lists them
 * (all, or by one operate type), restores or deletes them, keeps a path whitelist, and provides
 * expiry cleanup and teardown.
 */
package com.dratetor.cleansdk.recyclebin;

import java.io.File;
import java.util.List;

/**
 * 回收站.
 */
public interface IRecycleBin {
    /**
     * Operate-type codes for addToRecycleBin and the filtered getRecycleBinFileList.
     */
    int OPERATE_TYPE_AUTO_CLEAR = 1;
    int OPERATE_TYPE_NORMAL_CLEAR = 2;
    int OPERATE_TYPE_WEIXIN_CLEAR = 3;
    int OPERATE_TYPE_PHOTO_CLEAR = 4;

    boolean addToRecycleBin(File file, int operateType, long safeTime,String source);

    List<RecycleBinFile> getRecycleBinFileList();

    List<RecycleBinFile> getRecycleBinFileList(int operateType);

    boolean restore(RecycleBinFile recycleBinFile);

    boolean delete(RecycleBinFile recycleBinFile);

    void deleteAll();

    boolean addWhitelist(String fileFullPath);

    boolean isInWhitelist(String fileFullPath);

    void deleteExpiryData();

    void destroy();
}
