package com.velredor.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Sole migration hook: DBHelper forwards every version change here and does nothing else.
 */
public interface IUpgradeListener {
    /**
     * upgrade callback
     *
     * @param db         database
     * @param oldVersion old version id
     * @param newVersion new version id
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
