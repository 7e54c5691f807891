/*
 * Storage contract for recycle bin records and a whitelist of file paths; RecycleBinDBImpl backs
 * it with SQLite and RecycleBinImpl calls it. insert reports a duplicate entry as
 * SQLiteConstraintException.
 */
package com.dratetor.cleancore.recyclebin;

import android.database.sqlite.SQLiteConstraintException;

import com.dratetor.cleansdk.recyclebin.RecycleBinFile;

import java.util.List;

public interface IRecycleBinDB {

    void insert(RecycleBinFile rbf) throws SQLiteConstraintException;

    List<RecycleBinFile> queryAll();

    List<RecycleBinFile> queryByType(int type);

    List<RecycleBinFile> queryExpiryData(long expiryTime);

    void deleteByType(int type);

    void deleteByFileAlias(String fileAlias);

    void deleteById(int id);

    void deleteAll();

    boolean addWhitelist(String filePath);

    boolean isInWhitelist(String filePath);

    void destroy();

}
