/*
 * Reads and writes KNOWLEDGE rows through the shared SQLiteOpenHelper singleton. Each method takes
 * one database reference, runs one parameterised statement and releases the reference in finally.
 * Queries return the children of a parentCode within one grade, subject and book type, optionally
 * leaving out rows whose chk is the text 'true'. hasBody tells whether any child exists. Errors
 * are printed and swallowed, so callers get an empty list or false instead.
 */
package com.valtetro.goodstudent.primary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtetro.goodstudent.primary.MyApplication;
import com.valtetro.goodstudent.primary.bean.KnowledgeBean;
import com.valtetro.goodstudent.primary.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeDB_Service {
    private static KnowledgeDB_Service instance;
    /**
     * Created lazily on the first call. The object holds no state of its own.
     */
    public static KnowledgeDB_Service getInstance() {
        if (instance == null)
            instance = new KnowledgeDB_Service();
        return instance;
    }

    private KnowledgeDB_Service() {}

    private static final String SQL_KNOWLEDGES_CLEAR = String.format(
            "delete  from KNOWLEDGE"
    );

    // 插入数据
    private static final String SQL_KNOWLEDGE_INSERT = String.format("insert into KNOWLEDGE (name, code, isleaf,parentCode,chk, gradeCode, subjectCode,booktype) values(?, ?, ?,?,?,?,?,?)");

    // 查询子节点
    private static final String SQL_KNOWLEDGE_GETBODY = String.format("select * from KNOWLEDGE where parentCode = ? and subjectCode = ?  and gradeCode =? and booktype =?");

    //查询节点下是否有子节点
    private static final String SQL_KNOWLEDGE_HASBODY = String.format("select count(*) from KNOWLEDGE where parentCode = ? and subjectCode = ?  and gradeCode =? ");

    // 查询子节点（排除 chk 为 true 的）
    private static final String SQL_KNOWLEDGE_GETBODY_WITHOUTEND = String.format("select * from KNOWLEDGE where parentCode = ? and subjectCode = ?  and gradeCode =? and booktype =? and chk !='true'");
    /**
     * Values bind in the order of the insert column list, so swapped arguments land in the wrong
     * columns. After the insert, a true boolean preference is set under the plain concatenation of
     * gradeCode, subject and booktype; for example G1, S2 and B3 give the key G1S2B3. If the
     * insert throws, the flag is not set.
     */
    public void insert(String name, String code,String isleaf,String parentCode,String chk, String gradeCode, String subject,String booktype) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            db.execSQL(SQL_KNOWLEDGE_INSERT,
                    new Object[] {name, code, isleaf,parentCode,chk,gradeCode,subject,booktype});
            PreferenceUtils.setPrefBoolean(MyApplication.getInstance(), gradeCode+subject+booktype  , true);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(db != null)
                SQLiteOpenHelper.getInstance().close();
        }
    }


    /**
     * Returns the children of parentCode for one subject, grade and book type. Arguments bind in
     * placeholder order, with subject before gradeCode. The list is empty when nothing matches or
     * anything fails.
     */
    public List<KnowledgeBean> getKnowledegByParentCode(String parentCode, String subject, String gradeCode ,String booktype) {
        List<KnowledgeBean> knowledgeBeanList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            cursor = db.rawQuery(SQL_KNOWLEDGE_GETBODY,  new String[] {parentCode, subject,gradeCode,booktype});

            // Columns are read by position from select *: index 0 is id and is skipped, and 1 to 8
            // follow the KNOWLEDGE column order.
            while (cursor.moveToNext()) {
                KnowledgeBean knowledgeBean = new KnowledgeBean();
                knowledgeBean.setName(cursor.getString(1));
                knowledgeBean.setCode(cursor.getString(2));
                knowledgeBean.setIsleaf(cursor.getString(3));
                knowledgeBean.setParentCode(cursor.getString(4));
                knowledgeBean.setChk(cursor.getString(5));
                knowledgeBean.setGradeCode(cursor.getString(6));
                knowledgeBean.setSubjectCode(cursor.getString(7));
                knowledgeBean.setBooktype(cursor.getString(8));

                knowledgeBeanList.add(knowledgeBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) SQLiteOpenHelper.getInstance().close();
        }
        return knowledgeBeanList;
    }

    /**
     * Works like getKnowledegByParentCode, but the query adds chk != 'true'. This drops rows whose
     * chk is exactly true, and also rows whose chk is NULL, because a comparison with NULL is not
     * true in SQL.
     */
    public List<KnowledgeBean> getKnowledegByParentCode_WithoutEnd(String parentCode, String subject, String gradeCode ,String booktype) {
        List<KnowledgeBean> knowledgeBeanList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            cursor = db.rawQuery(SQL_KNOWLEDGE_GETBODY_WITHOUTEND,  new String[] {parentCode, subject,gradeCode,booktype});

            while (cursor.moveToNext()) {
                KnowledgeBean knowledgeBean = new KnowledgeBean();
                knowledgeBean.setName(cursor.getString(1));
                knowledgeBean.setCode(cursor.getString(2));
                knowledgeBean.setIsleaf(cursor.getString(3));
                knowledgeBean.setParentCode(cursor.getString(4));
                knowledgeBean.setChk(cursor.getString(5));
                knowledgeBean.setGradeCode(cursor.getString(6));
                knowledgeBean.setSubjectCode(cursor.getString(7));
                knowledgeBean.setBooktype(cursor.getString(8));

                knowledgeBeanList.add(knowledgeBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) SQLiteOpenHelper.getInstance().close();
        }
        return knowledgeBeanList;
    }

    /**
     * Counts the children of parentCode for one subject and grade with no book type filter, so a
     * child in any book type makes the result true. A failed query leaves count at 0 and returns
     * false.
     */
    public boolean hasBody(String parentCode, String subject, String gradeCode) {
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            cursor = db.rawQuery(SQL_KNOWLEDGE_HASBODY,  new String[] {parentCode, subject,gradeCode});

            // count(*) always yields exactly one row, so a single moveToNext is enough.
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) SQLiteOpenHelper.getInstance().close();
        }
        return count> 0 ? true:false;
    }
    // 删除所有数据
    public void deleteAll() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            // Empties KNOWLEDGE. The preference flags set by insert are left untouched.
            db.execSQL(SQL_KNOWLEDGES_CLEAR);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(db != null)
                SQLiteOpenHelper.getInstance().close();
        }
    }
}
