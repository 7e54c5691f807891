/*
 * Persists recycle bin entries and whitelisted paths in two SQLite tables through one writable
 * connection opened in the constructor. Insert, query and delete calls map RecycleBinFile fields
 * to recycle_bin columns, and every read goes through queryDB, which returns rows ordered by
 * operate_time. The whitelist also drives an upload list: getUploadPathList collects paths whose
 * flag is 0 and groups them by directory, and updateUploadedFlag then marks those rows 1, so call
 * them in that order. destroy closes the shared connection and must be the last call.
 */
package com.dratetor.cleancore.recyclebin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dratetor.cleancore.opti.utils.StorageDeviceUtils;
import com.dratetor.cleancore.recyclebin.RecycleBinDBOpenHelper.RecycleBinTable;
import com.dratetor.cleancore.recyclebin.RecycleBinDBOpenHelper.RecycleBinWhitelistTable;
import com.dratetor.cleancore.trashclear.TypeMatcher;
import com.dratetor.cleansdk.recyclebin.RecycleBinFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecycleBinDBImpl implements IRecycleBinDB {

    private static final String TAG = "RecycleBinDBImpl";

    private Context mContext;
    private RecycleBinDBOpenHelper mDBOpenHelper;
    /**
     * Opened once in the constructor and shared by every method until destroy closes it.
     */
    private SQLiteDatabase mDB;

    public RecycleBinDBImpl(Context context) {
        mContext = context;
        // Wrapping the context lets RecycleBinDBContext place the file under a custom directory;
        // getWritableDatabase creates the tables on first open.
        mDBOpenHelper = new RecycleBinDBOpenHelper(new RecycleBinDBContext(context));
        mDB = mDBOpenHelper.getWritableDatabase();
    }

    @Override
    public void insert(RecycleBinFile rbf) throws SQLiteConstraintException {
        // 12 is only a capacity hint; eight columns are set, and the flag column is left null.
        ContentValues values = new ContentValues(12);
        values.put(RecycleBinTable.COLUMN_FILE_ALIAS, rbf.fileAlias);
        values.put(RecycleBinTable.COLUMN_FILE_NAME, rbf.fileName);
        values.put(RecycleBinTable.COLUMN_FILE_PATH, rbf.filePath);
        values.put(RecycleBinTable.COLUMN_FILE_SIZE, rbf.fileSize);
        values.put(RecycleBinTable.COLUMN_FILE_TYPE, rbf.fileType);
        values.put(RecycleBinTable.COLUMN_SOURCE, rbf.source);
        values.put(RecycleBinTable.COLUMN_OPERATE_TYPE, rbf.operateType);
        values.put(RecycleBinTable.COLUMN_OPERATE_TIME, rbf.operateTime);
        // Every insert failure reaches the caller; a constraint violation means a duplicate
        // file_alias, because that column is UNIQUE.
        try {
            mDB.insertOrThrow(RecycleBinTable.TABLE_NAME, null, values);
        } catch (Exception e) {
            if (e instanceof SQLiteConstraintException) {
                throw (SQLiteConstraintException) e;
            }
            throw (RuntimeException) e;
        }
    }

    @Override
    public List<RecycleBinFile> queryAll() {
        return queryDB(null, null);
    }

    @Override
    public List<RecycleBinFile> queryByType(int type) {
        String sel = RecycleBinTable.COLUMN_OPERATE_TYPE + " = ?";
        String[] selArg = new String[]{String.valueOf(type)};
        return queryDB(sel, selArg);
    }

    @Override
    public List<RecycleBinFile> queryExpiryData(long expiryTime) {
        String sel = RecycleBinTable.COLUMN_OPERATE_TIME + " < ?";
        // Selects rows older than the window: with the default 604800000 ms (seven days) and now =
        // 1000000000, the cutoff is 395200000 and any row whose operate_time is below it is
        // returned.
        String[] selArg = new String[]{String.valueOf(System.currentTimeMillis() - expiryTime)};
        return queryDB(sel, selArg);
    }

    @Override
    public void deleteByType(int type) {
        String sel = RecycleBinTable.COLUMN_OPERATE_TYPE + " = ?";
        String[] selArg = new String[]{String.valueOf(type)};
        try {
            // Delete failures are swallowed, so callers get no signal that rows remain.
            mDB.delete(RecycleBinTable.TABLE_NAME, sel, selArg);
        } catch (Exception e) {
        }
    }

    @Override
    public void deleteByFileAlias(String fileAlias) {
        String sel = RecycleBinTable.COLUMN_FILE_ALIAS + " = ?";
        String[] selArg = new String[]{String.valueOf(fileAlias)};
        try {
            mDB.delete(RecycleBinTable.TABLE_NAME, sel, selArg);
        } catch (Exception e) {
        }
    }

    @Override
    public void deleteById(int id) {
        String sel = RecycleBinTable._ID + " = ?";
        String[] selArg = new String[]{String.valueOf(id)};
        try {
            mDB.delete(RecycleBinTable.TABLE_NAME, sel, selArg);
        } catch (Exception e) {
        }
    }

    @Override
    public void deleteAll() {
        try {
            mDB.delete(RecycleBinTable.TABLE_NAME, null, null);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean addWhitelist(String filePath) {
        ContentValues values = new ContentValues(2);
        values.put(RecycleBinWhitelistTable.COLUMN_FILE_PATH, filePath);
        // New whitelist rows start with flag 0, which marks them as not yet collected by
        // getUploadPathList.
        values.put(RecycleBinWhitelistTable.COLUMN_FLAG, 0);
        try {
            // The whitelist table has no UNIQUE column, so adding a path twice stores two rows
            // rather than raising a constraint error; other failures return false.
            mDB.insertOrThrow(RecycleBinWhitelistTable.TABLE_NAME, null, values);
            return true;
        } catch (Exception e) {
            if (e instanceof SQLiteConstraintException) {
                throw (SQLiteConstraintException) e;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean isInWhitelist(String filePath) {
        String[] projection = new String[]{
                        RecycleBinWhitelistTable.COLUMN_FLAG};
        String selection = RecycleBinWhitelistTable.COLUMN_FILE_PATH + " = ?";
        String[] selectionArgs = new String[]{filePath};
        boolean result = false;

        Cursor cursor = null;
        try {
            cursor = mDB.query(RecycleBinWhitelistTable.TABLE_NAME, projection,
                    selection, selectionArgs, null, null, null);
            int c_flag = cursor.getColumnIndex(RecycleBinWhitelistTable.COLUMN_FLAG);
            while (cursor.moveToNext()) {
                int flag = cursor.getInt(c_flag);
                // Flags 0 and 1, the two values this class writes, both count as whitelisted; any
                // other value, no matching row or a query error gives false.
                result = flag == 0 || flag == 1;
                // only the first record is checked
                break;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void destroy() {
        mDB.close();
    }

    /**
     * Shared read path: a null selection returns every row. Rows come back in ascending
     * operate_time order, and on any error the rows read so far are returned instead of throwing,
     * so callers see an empty or partial list, never null.
     */
    private List<RecycleBinFile> queryDB(String selection, String[] selectionArgs) {
        List<RecycleBinFile> result = new ArrayList<>();
        String[] projection = new String[]{
                RecycleBinTable._ID,
                RecycleBinTable.COLUMN_FILE_ALIAS,
                RecycleBinTable.COLUMN_FILE_NAME,
                RecycleBinTable.COLUMN_FILE_PATH,
                RecycleBinTable.COLUMN_FILE_SIZE,
                RecycleBinTable.COLUMN_FILE_TYPE,
                RecycleBinTable.COLUMN_SOURCE,
                RecycleBinTable.COLUMN_OPERATE_TYPE,
                RecycleBinTable.COLUMN_OPERATE_TIME
        };
        Cursor cursor = null;
        try {
            cursor = mDB.query(RecycleBinTable.TABLE_NAME, projection, selection, selectionArgs,
                    null, null, RecycleBinTable.COLUMN_OPERATE_TIME + " ");
            // Column indexes are looked up once before the loop and match the projection above.
            int c_id = cursor.getColumnIndex(RecycleBinTable._ID);
            int c_fileAlias = cursor.getColumnIndex(RecycleBinTable.COLUMN_FILE_ALIAS);
            int c_fileName = cursor.getColumnIndex(RecycleBinTable.COLUMN_FILE_NAME);
            int c_filePath = cursor.getColumnIndex(RecycleBinTable.COLUMN_FILE_PATH);
            int c_fileSize = cursor.getColumnIndex(RecycleBinTable.COLUMN_FILE_SIZE);
            int c_fileType = cursor.getColumnIndex(RecycleBinTable.COLUMN_FILE_TYPE);
            int c_source = cursor.getColumnIndex(RecycleBinTable.COLUMN_SOURCE);
            int c_operateType = cursor.getColumnIndex(RecycleBinTable.COLUMN_OPERATE_TYPE);
            int c_operateTime = cursor.getColumnIndex(RecycleBinTable.COLUMN_OPERATE_TIME);
            while (cursor.moveToNext()) {
                RecycleBinFile rbf = new RecycleBinFile();
                rbf.id = cursor.getInt(c_id);
                rbf.fileAlias = cursor.getString(c_fileAlias);
                rbf.fileName = cursor.getString(c_fileName);
                rbf.filePath = cursor.getString(c_filePath);
                rbf.fileSize = cursor.getLong(c_fileSize);
                rbf.fileType = cursor.getInt(c_fileType);
                rbf.source = cursor.getString(c_source);
                rbf.operateType = cursor.getInt(c_operateType);
                rbf.operateTime = cursor.getLong(c_operateTime);
                result.add(rbf);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    //上传

    public List<String> getUploadPathList() {
        //found path list
        List<String> result = new ArrayList<>();
        String[] projection = new String[]{
                RecycleBinWhitelistTable.COLUMN_FILE_PATH};
        String selection = RecycleBinWhitelistTable.COLUMN_FLAG + " = ?";
        // Only rows not yet marked by updateUploadedFlag are collected.
        String[] selectionArgs = new String[]{"0"};
        Cursor cursor = null;
        try {
            cursor = mDB.query(RecycleBinWhitelistTable.TABLE_NAME, projection,
                    selection, selectionArgs, null, null, null);
            int c_filePath = cursor.getColumnIndex(RecycleBinWhitelistTable.COLUMN_FILE_PATH);
            while (cursor.moveToNext()) {
                result.add(cursor.getString(c_filePath));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return buildUpdateStrList(result);
    }

    public void updateUploadedFlag() {
        try {
            // Flips every flag-0 row to 1, including rows added after getUploadPathList ran.
            mDB.execSQL("UPDATE recycle_bin_whitelist SET flag = 1 WHERE flag = 0");
        } catch (Exception e) {
        }
    }

    /**
     * Groups paths by directory relative to their storage root and yields one "dir=value+value"
     * string per directory. Example: /s/DCIM/a.jpg and /s/DCIM/b.png under root /s share key
     * /DCIM, and the element-1 values from TypeMatcher for both are joined with "+".
     */
    public List<String> buildUpdateStrList(List<String> pathList) {
        // Roots come in the order getStoragePathSortByLength returns them, and the first prefix
        // match wins in removeHeadAndTail.
        String[] storage = StorageDeviceUtils.getStoragePathSortByLength(mContext);
        Map<String, HashMap<String, String>> map = new HashMap<>(pathList.size());
        for (String path : pathList) {
            // Paths outside every storage root, or with no separator after it, give a null key,
            // which HashMap accepts; such entries come out as "null=...".
            String headAndTail = removeHeadAndTail(path, storage);
            HashMap<String, String> pathAndTypeMap = map.get(headAndTail);
            if (pathAndTypeMap == null) {
                pathAndTypeMap = new HashMap<>(2);
                map.put(headAndTail, pathAndTypeMap);
            }
            String[] pathAndType = TypeMatcher.getFileNameAndType(path);
            // Element 0 dedupes within a directory: the first element 1 seen for a given element 0
            // is kept and later ones are dropped.
            if (!pathAndTypeMap.containsKey(pathAndType[0])) {
                pathAndTypeMap.put(pathAndType[0], pathAndType[1]);
            }
        }
        List<String> result = new ArrayList<>(pathList.size());
        for (Map.Entry<String, HashMap<String, String>> e : map.entrySet()) {
            String key = e.getKey();
            HashMap<String, String> typeMap = e.getValue();
            String value = null;
            // Values are joined in HashMap iteration order, which is unspecified; two names with
            // the same type add that type twice.
            for (Map.Entry<String, String> e2 : typeMap.entrySet()) {
                if (value == null) {
                    value = e2.getValue();
                } else {
                    value += "+" + e2.getValue();
                }
            }
            String update = key + "=" + value;
            result.add(update);
        }
        return result;
    }

    /**
     * Strips the first matching storage root and the final path segment. Example: root /s and path
     * /s/DCIM/Camera/a.jpg give /DCIM/Camera; /s/a.jpg leaves an empty string, returned as a lone
     * separator; a path with no separator after the root, or matching no root, gives null.
     */
    public String removeHeadAndTail(String path, String[] storage) {
        for (String s : storage) {
            if (path.startsWith(s)) {
                String cut = path.substring(s.length());
                int i = cut.lastIndexOf(File.separator);
                if (i > -1) {
                    cut = cut.substring(0, i);
                    if (TextUtils.isEmpty(cut)) {
                        cut = File.separator;
                    }
                    return cut;
                } else {
                    return null;
                }
            }
        }
        return null;
    }
}
