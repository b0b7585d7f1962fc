/*
 * Defines the KNOWLEDGE table that KnowledgeDB_Service reads and writes. Each row links to a
 * parent row through parentCode and is grouped by gradeCode, subjectCode and booktype.
 */
package com.valtetro.goodstudent.primary.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 知识点
 */

public class KnowledgeDB {
    /**
     * Column order matters because KnowledgeDB_Service reads select * results by position: id is
     * at 0, and name through booktype are at 1 to 8.
     */
    public static final String CREATE_TABLE_SQL_STRING = String.format("CREATE TABLE IF NOT EXISTS KNOWLEDGE(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name Varchar(40)," +
                    "code Varchar(40)," +
                    "isleaf Varchar(40)," +
                    "parentCode Varchar(40)," +
                    "chk Varchar(40)," +
                    "gradeCode Varchar(40)," +
                    "subjectCode Varchar(40)," +
                    "booktype Varchar(40)" +
                    ");"
    );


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
