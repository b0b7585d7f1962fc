/*
 * Registers a module under NAME whose database hook creates the six tables in turn. Each statement
 * is CREATE IF NOT EXISTS, so running it again keeps existing rows.
 */
package com.valtetro.goodstudent.primary.db;

public class DBHelpModule extends Module {
    public static final String NAME = "GRTS";
    public DBHelpModule() {
        super(NAME);
    }

    @Override protected void onInit() {}

    @Override protected void onInitDataBase() {
        StageDB.createTable();
        GradeDB.createTable();
        SubjectDB.createTable();
        BookTypeDB.createTable();
        UserSelectedDB.createTable();
        KnowledgeDB.createTable();
    }
}
