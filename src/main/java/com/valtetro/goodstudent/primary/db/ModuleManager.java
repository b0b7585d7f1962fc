/*
 * Keeps registered modules in a HashMap keyed by name and calls their hooks. A second module with
 * the same name replaces the first.
 */
package com.valtetro.goodstudent.primary.db;

import java.util.HashMap;
import java.util.Map;

public class ModuleManager {
    private static ModuleManager instance = new ModuleManager();
    public static ModuleManager getInstance() {
        return instance;
    }

    private ModuleManager() {}

    final private Map<String, Module> modules = new HashMap<>();

    public void regisModule(Module module) {
        modules.put(module.getName(), module);
    }

    public void initAllModule() {
        // HashMap iteration order is not defined, so modules run in no fixed order.
        for (Module module : modules.values()) {
            module.onInit();
        }
    }

    public void initDataBase() {
        System.out.println("初始化数据库");
        for (Module module : modules.values()) {
            module.onInitDataBase();
        }
    }
}
