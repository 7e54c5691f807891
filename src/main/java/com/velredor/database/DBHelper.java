/*
 * Opens a SQLite database through SQLiteOpenHelper using a caller-supplied name, version and
 * create statement. The statement runs when the database file is first created, and version
 * upgrades are handed to an optional listener; without one, an upgrade changes nothing.
 */
package com.velredor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    protected String mDBName;
    protected String mTableName;
    protected String mSQLCreate;

    private IUpgradeListener upgradeListener;

    public DBHelper(Context context, String name, String tableName, String sql, int version,
                    IUpgradeListener listener) {
        // A null cursor factory means default cursors are used.
        super(context, name, null, version);
        mDBName = name;
        mTableName = tableName;
        mSQLCreate = sql;
        upgradeListener = listener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(mSQLCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (upgradeListener != null) {
            upgradeListener.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
