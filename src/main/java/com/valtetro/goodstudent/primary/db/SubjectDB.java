/*
 * Defines the SUBJECT_GRADE table, whose rows pair a subject name and code with a gradeCode, and
 * creates it when absent.
 */
package com.valtetro.goodstudent.primary.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 年级学科
 */

public class SubjectDB {
    public static final String CREATE_TABLE_SQL_STRING = String.format("CREATE TABLE IF NOT EXISTS SUBJECT_GRADE(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "subjectName Varchar(40)," +
                    "code Varchar(40)," +
                    "gradeCode Varchar(40)" +
                    ");"
    );


    /**
     * Takes one reference and returns it in finally. An exception stops only this table, not the
     * tables DBHelpModule creates after it.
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
