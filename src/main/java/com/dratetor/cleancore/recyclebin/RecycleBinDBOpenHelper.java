/*
 * Creates the SQLite schema for the recycle bin: a recycle_bin table whose file_alias is UNIQUE
 * and a recycle_bin_whitelist table, both built from string parts joined by execSQL. Once the
 * tables exist on first creation, removeDirtyData checks whether recycle_bin holds any row and, if
 * not, clears files left in the recycle folder on each device path. The nested table classes hold
 * the column names that RecycleBinDBImpl uses in its queries.
 */
package com.dratetor.cleancore.recyclebin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.dratetor.cleancore.opti.jni.dex.JniFile;
import com.dratetor.cleancore.trashclear.DevicePermissionCheck;

import java.io.File;
import java.util.List;

public class RecycleBinDBOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "RecycleBinDBOpenHelper";

    /**
     * Passed to the context, so RecycleBinDBContext decides which directory this name resolves in.
     */
    private static final String DB_NAME = "$RecycleBin360.db";
    /**
     * Version 1 with an empty onUpgrade: raising it leaves existing tables as they are.
     */
    private static final int DB_VERSION = 1;

    private Context mContext;

    public RecycleBinDBOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The flag column is declared here but not written by RecycleBinDBImpl.insert;
        // UNIQUE(file_alias) is what makes a second insert of the same alias raise
        // SQLiteConstraintException.
        final String[] CREATE_TABLE = {
                "CREATE TABLE IF NOT EXISTS ",
                RecycleBinTable.TABLE_NAME,
                " (",
                RecycleBinTable._ID,
                " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                RecycleBinTable.COLUMN_FILE_ALIAS,
                " TEXT, ",
                RecycleBinTable.COLUMN_FILE_NAME,
                " TEXT, ",
                RecycleBinTable.COLUMN_FILE_PATH,
                " TEXT, ",
                RecycleBinTable.COLUMN_FILE_SIZE,
                " INTEGER, ",
                RecycleBinTable.COLUMN_FILE_TYPE,
                " INTEGER, ",
                RecycleBinTable.COLUMN_SOURCE,
                " TEXT, ",
                RecycleBinTable.COLUMN_OPERATE_TYPE,
                " INTEGER, ",
                RecycleBinTable.COLUMN_OPERATE_TIME,
                " INTEGER, ",
                RecycleBinTable.COLUMN_FLAG,
                " INTEGER, UNIQUE(",
                RecycleBinTable.COLUMN_FILE_ALIAS,
                "))"
        };
        execSQL(CREATE_TABLE, db);
        final String[] CREATE_TABLE_WHITELIST = {
                "CREATE TABLE IF NOT EXISTS ",
                RecycleBinWhitelistTable.TABLE_NAME,
                " (",
                RecycleBinWhitelistTable._ID,
                " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                RecycleBinWhitelistTable.COLUMN_FILE_PATH,
                " TEXT, ",
                RecycleBinWhitelistTable.COLUMN_FLAG,
                " INTEGER ",
                ")"
        };
        execSQL(CREATE_TABLE_WHITELIST, db);
        // Runs only inside onCreate, so the cleanup happens when the database is created, not on
        // every open.
        removeDirtyData(db);
    }

    private void execSQL(String[] sqlPart, SQLiteDatabase db) {
        int length = 0;
        for (String s : sqlPart) {
            length += s.length();
        }
        // The extra 2 is spare StringBuilder capacity only; parts are joined with no separator, so
        // the spacing lives in the parts themselves.
        length += 2;
        StringBuilder sql = new StringBuilder(length);
        for (String s : sqlPart) {
            sql.append(s);
        }
        db.execSQL(sql.toString());
    }

    // When the table is empty, leftover files in the recycle bin folders are removed
    private void removeDirtyData(SQLiteDatabase db) {
        String sel = RecycleBinTable.COLUMN_FILE_ALIAS;
        String[] projection = new String[]{sel};
        Cursor cursor = null;
        // Any error inside ends the cleanup silently, and onCreate still returns normally.
        try {
            cursor = db.query(RecycleBinTable.TABLE_NAME, projection, null, null, null, null, null);
            int count = 0;
            // Any row at all stops the cleanup; a table just made by onCreate has none unless it
            // already existed.
            while (cursor.moveToNext()) {
                count++;
            }
            if (count > 0) {
                return;
            }
            DevicePermissionCheck check = new DevicePermissionCheck(mContext);
            List<String> pathList = check.getPermissionDevice();
            if (pathList == null) {
                return;
            }
            for (String path : pathList) {
                // The permission result picks the delete route for this device's entries:
                // check.delete when true, plain File.delete otherwise.
                boolean ok = check.checkPermission(path);
                // Only the default folder under each device path is checked; a path set through
                // setCustomRecycleBinPath is not visited here.
                String binPathStr = path + File.separator + RecycleBinImpl.RECYCLE_BIN_FLODER_NAME;
                File bin = new File(binPathStr);
                if (bin.exists()) {
                    // A plain file with the folder's name is deleted and the device skipped; a
                    // missing folder is skipped.
                    if (bin.isFile()) {
                        bin.delete();
                        continue;
                    }
                } else {
                    continue;
                }
                // Entries are listed through JniFile and deleted one level deep; a null list is
                // skipped.
                List<String> list = JniFile.list(binPathStr);
                if (list != null) {
                    for (String f : list) {
                        String filePathStr = binPathStr + File.separator + f;
                        File file = new File(filePathStr);
                        if (ok) {
                            check.delete(file);
                        } else {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Column names for recycle_bin; _ID comes from BaseColumns.
     */
    public static class RecycleBinTable implements BaseColumns {

        public static final String TABLE_NAME = "recycle_bin";

        public static final String COLUMN_FILE_ALIAS = "file_alias";
        public static final String COLUMN_FILE_NAME = "file_name";
        public static final String COLUMN_FILE_PATH = "file_path";
        public static final String COLUMN_FILE_SIZE = "file_size";
        public static final String COLUMN_FILE_TYPE = "file_type";
        public static final String COLUMN_SOURCE = "source";
        public static final String COLUMN_OPERATE_TYPE = "operate_type";
        public static final String COLUMN_OPERATE_TIME = "operate_time";
        public static final String COLUMN_FLAG = "flag";
    }

    public static class RecycleBinWhitelistTable implements BaseColumns {

        public static final String TABLE_NAME = "recycle_bin_whitelist";

        public static final String COLUMN_FILE_PATH = "file_path";
        public static final String COLUMN_FLAG = "flag";
    }
}
