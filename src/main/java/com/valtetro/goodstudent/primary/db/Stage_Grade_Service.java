/*
 * Routes every statement through three private helpers: execute for writes and rows for reads,
 * with count and queryString built on rows. As a result, each public method is one SQL constant
 * plus argument binding. Errors in any helper are printed and swallowed, so a failed read looks
 * like an empty result. Textbook choices are inserted as unsaved, marked saved for a whole grade,
 * and unsaved leftovers are deleted per grade. mergeConfig then folds server choices into the
 * saved set and returns that set.
 */
package com.valtetro.goodstudent.primary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtetro.goodstudent.primary.bean.ConfigBean;
import com.valtetro.goodstudent.primary.bean.GradeEntity;
import com.valtetro.goodstudent.primary.bean.StageEntity;
import com.valtetro.goodstudent.primary.bean.StageGradeBean;
import com.valtetro.goodstudent.primary.bean.SubjeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 学段、学年、学科、教材版本和用户教材配置（USERSELECTED）的读写。
 * Created on first call. Each method opens and releases the shared connection within the call.
 * USERSELECTED.saveFlag: "0" 为选择中尚未保存，"1" 为已保存。
 */
public class Stage_Grade_Service {
    /**
     * Holds no state besides the SQL constants, so the single instance only groups the methods.
     */
    private static Stage_Grade_Service instance;
    public static Stage_Grade_Service getInstance() {
        if (instance == null)
            instance = new Stage_Grade_Service();
        return instance;
    }

    private Stage_Grade_Service() {}

    /**
     * Stored as strings; insertUserConfig turns its int flag into one, so passing 0 or 1 matches
     * these values.
     */
    private static final String FLAG_TEMP = "0";
    private static final String FLAG_SAVED = "1";

    // 插入字典数据，已有同一编号时不重复插入
    private static final String SQL_STAGE_INSERT = "insert into STAGE (stageName, code) select ?, ? where not exists (select 1 from STAGE where code = ?)";
    /**
     * Checked on code alone, so a grade code already stored under another stage is not added
     * again.
     */
    private static final String SQL_GRADE_INSERT = "insert into GRADE (gradeName, code, stageCode) select ?, ?, ? where not exists (select 1 from GRADE where code = ?)";
    /**
     * Checked on code and gradeCode together, so one subject code can be stored once per grade.
     */
    private static final String SQL_SUBJECT_INSERT = "insert into SUBJECT_GRADE (subjectName, code, gradeCode) select ?, ?, ? where not exists (select 1 from SUBJECT_GRADE where code = ? and gradeCode = ?)";
    private static final String SQL_BOOKTYPE_INSERT = "insert into BOOKTYPE (bookType, code) select ?, ? where not exists (select 1 from BOOKTYPE where code = ?)";

    // 字典查询
    private static final String SQL_STAGE_ALL = "select stageName, code from STAGE order by id";
    /**
     * order by id keeps insertion order.
     */
    private static final String SQL_GRADE_BY_STAGE = "select gradeName, code, stageCode from GRADE where stageCode = ? order by id";
    /**
     * With duplicate codes, limit 1 after order by id picks the earliest row.
     */
    private static final String SQL_GRADE_NAME = "select gradeName from GRADE where code = ? order by id limit 1";
    private static final String SQL_SUBJECT_NAME = "select subjectName from SUBJECT_GRADE where code = ? order by id limit 1";
    private static final String SQL_SUBJECT_BY_GRADE = "select code from SUBJECT_GRADE where gradeCode = ? order by id";

    // 用户教材配置
    private static final String SQL_CONFIG_INSERT = "insert into USERSELECTED (grade, subject, bookType, bookTypeName, saveFlag) values(?, ?, ?, ?, ?)";
    /**
     * Rewrites every row of that grade and subject, saved or not, and leaves their saveFlag as it
     * was.
     */
    private static final String SQL_CONFIG_UPDATE_BOOKTYPE = "update USERSELECTED set bookType = ?, bookTypeName = ? where grade = ? and subject = ?";
    /**
     * Covers the whole grade, whatever the subject.
     */
    private static final String SQL_CONFIG_UPDATE_SAVEFLAG = "update USERSELECTED set saveFlag = ? where grade = ?";
    private static final String SQL_CONFIG_DELETE_TEMP = "delete from USERSELECTED where grade = ? and saveFlag = ?";
    private static final String SQL_CONFIG_COUNT = "select count(*) from USERSELECTED where grade = ? and subject = ?";
    private static final String SQL_CONFIG_COUNT_SAVED = "select count(*) from USERSELECTED where grade = ? and saveFlag = ?";
    /**
     * The newest row wins: order by id desc limit 1 returns the last inserted match.
     */
    private static final String SQL_CONFIG_BOOKTYPE = "select bookType from USERSELECTED where grade = ? and subject = ? order by id desc limit 1";
    private static final String SQL_CONFIG_BOOKTYPE_NAME = "select bookTypeName from USERSELECTED where grade = ? and subject = ? order by id desc limit 1";
    /**
     * Each subject appears once, in order of its first row; rows math (id 1), art (id 2), math (id
     * 3) give [math, art].
     */
    private static final String SQL_CONFIG_SUBJECTS = "select subject from USERSELECTED where grade = ? group by subject order by min(id)";
    /**
     * The join drops choices whose grade has no row in GRADE or belongs to another stage.
     */
    private static final String SQL_CONFIG_BY_STAGE = "select u.grade, u.subject, u.bookType, u.bookTypeName from USERSELECTED u, GRADE g where u.grade = g.code and g.stageCode = ? and u.saveFlag = ? order by u.id";
    private static final String SQL_CONFIG_SAVED = "select grade, subject, bookType, bookTypeName from USERSELECTED where saveFlag = ? order by id";
    // 服务器上的配置：本地没有这一学年学科时加入（本地已选的优先），版本名缺失时取 BOOKTYPE 中的名称
    private static final String SQL_CONFIG_MERGE = "insert into USERSELECTED (grade, subject, bookType, bookTypeName, saveFlag) select ?, ?, ?, coalesce(?, (select bookType from BOOKTYPE where code = ? limit 1)), ? where not exists (select 1 from USERSELECTED where grade = ? and subject = ?)";

    public void insertStage(String stageName, String code) {
        // code is bound twice, once as the value and once in the not-exists check; the other
        // dictionary inserts bind their key columns the same way.
        execute(SQL_STAGE_INSERT, new Object[] {stageName, code, code});
    }

    public void insertGrade(String gradeName, String code, String stageCode) {
        execute(SQL_GRADE_INSERT, new Object[] {gradeName, code, stageCode, code});
    }

    public void insertSubject(String subjectName, String code, String gradeCode) {
        execute(SQL_SUBJECT_INSERT, new Object[] {subjectName, code, gradeCode, code, gradeCode});
    }

    public void insertBookType(String bookType, String code) {
        execute(SQL_BOOKTYPE_INSERT, new Object[] {bookType, code, code});
    }

    public void insertUserConfig(String grade, String subject, String bookTypeCode, String bookTypeName, int saveFlag) {
        // The insert itself does no existence check; the bookType lookups read the newest row for
        // a grade and subject.
        execute(SQL_CONFIG_INSERT, new Object[] {grade, subject, bookTypeCode, bookTypeName, String.valueOf(saveFlag)});
    }

    public void upDateUserConfig_BookType(String grade, String subject, String bookTypeCode, String bookTypeName) {
        execute(SQL_CONFIG_UPDATE_BOOKTYPE, new Object[] {bookTypeCode, bookTypeName, grade, subject});
    }

    /**
     * 设置这一学年全部配置的保存标志（保存时传 "1"）。
     */
    public void upDateUserConfig_SaveFlag(String saveFlag, String grade) {
        execute(SQL_CONFIG_UPDATE_SAVEFLAG, new Object[] {saveFlag, grade});
    }

    /**
     * 删除这一学年中未保存（saveFlag 为 0）的配置。
     */
    public void deleteConfig_Tem(String grade) {
        execute(SQL_CONFIG_DELETE_TEMP, new Object[] {grade, FLAG_TEMP});
    }

    /**
     * 这一学年学科是否已选了教材版本（含未保存的）。
     */
    public boolean bookTypeHasSelected(String grade, String subject) {
        return count(SQL_CONFIG_COUNT, args(grade, subject)) > 0;
    }

    /**
     * 这一学年是否有已保存的教材配置。
     */
    public boolean SelectedBookType_Grade(String grade) {
        return count(SQL_CONFIG_COUNT_SAVED, args(grade, FLAG_SAVED)) > 0;
    }

    /**
     * 这一学年学科所选的教材版本编号，没有时为空串。
     */
    public String getBookTypeWithConfig(String grade, String subject) {
        String bookType = queryString(SQL_CONFIG_BOOKTYPE, args(grade, subject));
        // queryString gives null both for no row and for a failed query; this getter maps that to
        // an empty string, while getBookTypeNameWithConfig passes null through.
        return bookType == null ? "" : bookType;
    }

    /**
     * 这一学年学科所选的教材版本名称，没有时为 null。
     */
    public String getBookTypeNameWithConfig(String grade, String subject) {
        return queryString(SQL_CONFIG_BOOKTYPE_NAME, args(grade, subject));
    }

    /**
     * 学年名称，没有这一学年时为 null。
     */
    public String getGradeName(String gradeCode) {
        return queryString(SQL_GRADE_NAME, args(gradeCode));
    }

    /**
     * 学科名称，没有这一学科时为 null。
     */
    public String getSubjectName(String subjectCode) {
        return queryString(SQL_SUBJECT_NAME, args(subjectCode));
    }

    /**
     * 这一学年已选了教材版本的学科编号（含未保存的），按选择的先后排列。
     */
    public List<String> getSubjectWithConfig(String grade) {
        List<String> subjects = new ArrayList<>();
        for (String[] row : rows(SQL_CONFIG_SUBJECTS, args(grade))) {
            subjects.add(row[0]);
        }
        return subjects;
    }

    /**
     * 全部学段，按下载顺序（第一个为小学）；出错时为空列表。
     */
    public List<StageEntity> getAllStage() {
        List<StageEntity> stages = new ArrayList<>();
        // Null arguments, since this query has no placeholders.
        for (String[] row : rows(SQL_STAGE_ALL, null)) {
            StageEntity stage = new StageEntity();
            stage.setStageName(row[0]);
            stage.setCode(row[1]);
            stages.add(stage);
        }
        return stages;
    }

    public List<GradeEntity> getGradeByStage(String stageCode) {
        List<GradeEntity> grades = new ArrayList<>();
        for (String[] row : rows(SQL_GRADE_BY_STAGE, args(stageCode))) {
            GradeEntity grade = new GradeEntity();
            grade.setGradeName(row[0]);
            grade.setCode(row[1]);
            grade.setStageCode(row[2]);
            grades.add(grade);
        }
        return grades;
    }

    /**
     * 第 stageIndex 个学段（0 为第一个，即小学）的标题行，后接它的各学年行；没有这一学段时为空列表。
     */
    public List<StageGradeBean> getGradeWithStage(int stageIndex) {
        List<StageGradeBean> rows = new ArrayList<>();
        // Reads every stage and picks one by position, so the index follows STAGE insertion order.
        List<StageEntity> stages = getAllStage();
        if (stageIndex < 0 || stageIndex >= stages.size()) {
            return rows;
        }
        StageEntity stage = stages.get(stageIndex);
        // The header gets no gradeCode, so it stays null.
        StageGradeBean header = new StageGradeBean();
        header.setName(stage.getStageName());
        header.setGrade(false);
        rows.add(header);
        // Grades follow GRADE insertion order for that stage code.
        for (GradeEntity grade : getGradeByStage(stage.getCode())) {
            StageGradeBean row = new StageGradeBean();
            row.setGradeCode(grade.getCode());
            row.setName(grade.getGradeName());
            row.setGrade(true);
            rows.add(row);
        }
        return rows;
    }

    public List<SubjeEntity> getAllSubject(String gradeCode) {
        List<SubjeEntity> subjects = new ArrayList<>();
        for (String[] row : rows(SQL_SUBJECT_BY_GRADE, args(gradeCode))) {
            SubjeEntity subject = new SubjeEntity();
            subject.setCode(row[0]);
            subjects.add(subject);
        }
        return subjects;
    }

    /**
     * 这一学段各学年已保存的教材配置，按保存的先后排列。
     */
    public List<ConfigBean> getConfigsByStage(String stageCode) {
        return queryConfigs(SQL_CONFIG_BY_STAGE, args(stageCode, FLAG_SAVED));
    }

    /**
     * 把服务器上的教材配置并入本地（本地没有的学年学科才加入，本地已选的优先），
     * 返回合并后全部已保存的配置，用于上传；没有任何配置时返回 null（不上传）。
     * serverConfigs 为 null 时只取本地配置。
     */
    public List<ConfigBean> mergeConfig(List<ConfigBean> serverConfigs) {
        if (serverConfigs != null) {
            for (ConfigBean config : serverConfigs) {
                // Null entries and entries lacking a grade or a subject are skipped, never
                // inserted.
                if (config == null || config.getGrade() == null || config.getSubject() == null) {
                    continue;
                }
                // Bind order follows the placeholders: grade, subject, then bookTypeName for
                // coalesce and bookType again for the BOOKTYPE name lookup. FLAG_SAVED comes next,
                // then grade and subject for the not-exists check. Example: a server row for a
                // grade and subject already in USERSELECTED, saved or not, adds nothing.
                execute(SQL_CONFIG_MERGE, new Object[] {config.getGrade(), config.getSubject(),
                        config.getBookType(), config.getBookTypeName(), config.getBookType(),
                        FLAG_SAVED, config.getGrade(), config.getSubject()});
            }
        }
        // Reads every saved row of every grade, not only the merged ones.
        List<ConfigBean> configs = queryConfigs(SQL_CONFIG_SAVED, args(FLAG_SAVED));
        return configs.isEmpty() ? null : configs;
    }

    /**
     * Expects the columns in the order grade, subject, bookType, bookTypeName, as each query
     * passed here selects them.
     */
    private List<ConfigBean> queryConfigs(String sql, String[] selectionArgs) {
        List<ConfigBean> configs = new ArrayList<>();
        for (String[] row : rows(sql, selectionArgs)) {
            ConfigBean config = new ConfigBean();
            config.setGrade(row[0]);
            config.setSubject(row[1]);
            config.setBookType(row[2]);
            config.setBookTypeName(row[3]);
            configs.add(config);
        }
        return configs;
    }

    /**
     * Errors are printed and swallowed, as in KnowledgeDB_Service.
     */
    private void execute(String sql, Object[] bindArgs) {
        // Closes only when the connection was obtained, so a failure in getWritableDatabase skips
        // the close.
        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            db.execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                SQLiteOpenHelper.getInstance().close();
        }
    }

    private int count(String sql, String[] selectionArgs) {
        List<String[]> rows = rows(sql, selectionArgs);
        // count(*) returns one row, so an empty list means the query failed, and that gives 0.
        return rows.isEmpty() ? 0 : Integer.parseInt(rows.get(0)[0]);
    }

    private String queryString(String sql, String[] selectionArgs) {
        List<String[]> rows = rows(sql, selectionArgs);
        // Null both when no row matches and when the column value is null.
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    /**
     * Every row of the query as its column values; errors are printed and give the rows read so far.
     */
    private List<String[]> rows(String sql, String[] selectionArgs) {
        List<String[]> rows = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteOpenHelper.getInstance().getWritableDatabase();
            cursor = db.rawQuery(sql, selectionArgs);
            // moveToNext returns false after the last row, so an empty result leaves the list
            // empty.
            while (cursor.moveToNext()) {
                // Every column is read with getString, so numbers come back as text and SQL nulls
                // stay null.
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.getString(i);
                }
                rows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed before the connection it reads from.
            if (cursor != null) cursor.close();
            if (db != null) SQLiteOpenHelper.getInstance().close();
        }
        return rows;
    }

    /**
     * rawQuery 不接受 null 参数，null 按空串查询（与未保存的偏好项一致）。
     */
    private static String[] args(String... values) {
        // Example: args("3", null) gives {"3", ""}, so a null code matches only rows whose column
        // holds an empty string.
        String[] selectionArgs = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            selectionArgs[i] = values[i] == null ? "" : values[i];
        }
        return selectionArgs;
    }
}
