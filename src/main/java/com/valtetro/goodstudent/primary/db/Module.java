/*
 * Base class for startup modules. Constructing a module registers it with ModuleManager under its
 * name, and the three hooks do nothing unless a subclass overrides them.
 */
package com.valtetro.goodstudent.primary.db;

public class Module {
    private final String name;

    public Module(String name) {
        this.name = name;
        ModuleManager.getInstance().regisModule(this);
    }

    public String getName() {
        return name;
    }

    protected void onInit() {

    }

    protected void onPrepared() {

    }

    protected void onInitDataBase() {

    }
}
