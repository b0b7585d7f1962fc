/*
 * Shares one writable SQLite database across the app using a reference count. The database opens
 * on the first getWritableDatabase and closes once every reference has been returned through
 * close.
 */
package com.valtetro.goodstudent.primary.db;

import android.database.sqlite.SQLiteDatabase;

import com.valtetro.goodstudent.primary.MyApplication;

/**
 * 数据库连接帮助类
 */

public class SQLiteOpenHelper extends android.database.sqlite.SQLiteOpenHelper {
    public static final String DATABASENAME = "grts_primary.db";//数据库名字
    private static SQLiteOpenHelper instance;

    private int reference = 0;
    private SQLiteDatabase db = null;

    public SQLiteOpenHelper() {
        super(MyApplication.getInstance(), DATABASENAME, null, 1);
    }

    public static SQLiteOpenHelper getInstance() {
        if (instance == null) {
            instance = new SQLiteOpenHelper();
        }
        return instance;
    }

    /**
     * Uses version 1 with empty create and upgrade hooks. Tables are made by the DB classes'
     * createTable methods instead.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (db == null) {
            db = super.getWritableDatabase();
        }
        reference ++;
        return db;
    }

    /**
     * For example, two nested users raise reference to 2. The first close drops it to 1 and keeps
     * the database open; the second reaches 0 and closes it. A close with no reference held does
     * nothing.
     */
    @Override
    public synchronized void close() {
        if (reference > 0) {
            reference --;
            if (reference <= 0) {
                reference = 0;
                if (db != null) {
                    db.close();
                    db = null;
                }
            }
        }
    }
}
