/*
 * Defines the USERSELECTED table holding grade, subject, book type, book type name and a saveFlag,
 * and creates it when missing. All columns are declared Varchar(40), which SQLite stores as text
 * without enforcing the length.
 */
package com.valtetro.goodstudent.primary.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 用户选择的科目版本
 */

public class UserSelectedDB {
    public static final String CREATE_TABLE_SQL_STRING = String.format("CREATE TABLE IF NOT EXISTS USERSELECTED(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "grade Varchar(40)," +
                    "subject Varchar(40)," +
                    "bookType Varchar(40)," +
                    "bookTypeName Varchar(40)," +
                    "saveFlag Varchar(40)" +
                    ");"
    );


    /**
     * Errors are printed rather than thrown. close runs only after a successful
     * getWritableDatabase.
     */
    public static void createTable() {
        SQLiteDatabase database = null;
        try {
            database = SQLiteOpenHelper.getInstance().getWritableDatabase();
            database.execSQL(CREATE_TABLE_SQL_STRING);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                SQLiteOpenHelper.getInstance().close();
            }
        }
    }

}
