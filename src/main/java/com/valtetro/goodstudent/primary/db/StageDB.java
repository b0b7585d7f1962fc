/*
 * Defines the STAGE table of stage names and codes and creates it through the shared helper if it
 * does not exist yet.
 */
package com.valtetro.goodstudent.primary.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 学段
 */

public class StageDB {
    public static final String CREATE_TABLE_SQL_STRING = String.format("CREATE TABLE IF NOT EXISTS STAGE(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "stageName Varchar(40)," +
                    "code Varchar(40)" +
                    ");"
    );


    /**
     * Failures are printed and swallowed. The reference is returned only when the database was
     * obtained.
     */
    public static void createTable() {
        SQLiteDatabase database = null;
        try {
            database = SQLiteOpenHelper.getInstance().getWritableDatabase();
            database.execSQL(CREATE_TABLE_SQL_STRING);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(database != null)
                SQLiteOpenHelper.getInstance().close();
        }
    }

}
