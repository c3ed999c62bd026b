package com.valnerio.helpdesk.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnerio.helpdesk.utility.LogUtils;

/**
 * The app's local database. Each DAO owns one table and creates it (createTable) when the table
 * does not exist yet; getDatabase() is null when the database cannot be opened.
 */
public abstract class BaseSqlite extends SQLiteOpenHelper {
    private static final String TAG = "BaseSqlite";
    private static final String DB_NAME = "ewei_helpdesk.db";
    private static final int DB_VERSION = 1;
    private SQLiteDatabase mDatabase;

    public BaseSqlite(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        try {
            mDatabase = getWritableDatabase();
            Cursor c = mDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{getTableName()});
            boolean exists = c.moveToFirst();
            c.close();
            if (!exists) {
                createTable();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    protected abstract void createTable();

    protected abstract String getTableName();

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    protected SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    /** Runs a statement; errors are only logged. */
    protected void execSql(String sql) {
        if (mDatabase == null) {
            return;
        }
        try {
            mDatabase.execSQL(sql);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    public void closeDataBase() {
        close();
        mDatabase = null;
    }
}
