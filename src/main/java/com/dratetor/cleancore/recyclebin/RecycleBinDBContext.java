/*
 * Redirects where the recycle bin database file lives: when RecycleBinImpl.sRecycleBinDBPathCustom
 * is set, database path lookups and opens resolve to that directory instead of the app's default
 * database folder. The static is read on every call, so it must be set before RecycleBinDBImpl
 * opens the database in its constructor; otherwise the default location is used.
 */
package com.dratetor.cleancore.recyclebin;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class RecycleBinDBContext extends ContextWrapper {

    public RecycleBinDBContext(Context base) {
        super(base);
    }

    //改变获取sqlite路径的方法
    @Override
    public File getDatabasePath(String name) {
        if (RecycleBinImpl.sRecycleBinDBPathCustom == null) {
            return super.getDatabasePath(name);
        } else {
            // For custom directory D and name N the file is D/N; the directory and an empty file
            // are created up front, and SQLite opens a zero-length file as a new empty database.
            final String dbPath = RecycleBinImpl.sRecycleBinDBPathCustom + File.separator + name;
            File dirF = new File(RecycleBinImpl.sRecycleBinDBPathCustom);
            if (!dirF.exists()) {
                dirF.mkdirs();
            }
            File dbF = new File(dbPath);
            boolean result;
            if (!dbF.exists()) {
                try {
                    result = dbF.createNewFile();
                } catch (Exception e) {
                    result = false;
                }
            } else {
                result = true;
            }
            // Failing to create the file throws instead of falling back to the default path, so
            // opening the database fails at once.
            if (result) {
                return dbF;
            } else {
                throw new RuntimeException("create db fail " + dbPath);
            }
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(
            String name, int mode, SQLiteDatabase.CursorFactory factory) {
        if (RecycleBinImpl.sRecycleBinDBPathCustom == null) {
            return super.openOrCreateDatabase(name, mode, factory);
        } else {
            File f = getDatabasePath(name);
            // In the custom case the mode, factory and error handler are ignored and the file is
            // opened directly.
            return SQLiteDatabase.openOrCreateDatabase(f, null);
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(
            String name, int mode, SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler) {
        if (RecycleBinImpl.sRecycleBinDBPathCustom == null) {
            return super.openOrCreateDatabase(name, mode, factory, errorHandler);
        } else {
            File f = getDatabasePath(name);
            return SQLiteDatabase.openOrCreateDatabase(f, null);
        }
    }

}
