/*
 * Base holding packageName as parsed and a filePath assigned later in code. Each subclass turns
 * itself into a map through toMap.
 */
package com.mx.brivonix.walk.data;

import java.util.HashMap;

/**
 * Common part of the clean entities read from JSON: the package a garbage entry belongs to and its
 * file path. Each entity gives its own map form. The file path is kept out of JSON here, since the
 * picture entity declares its own field of that name and JSON allows one.
 */
public abstract class BaseCleanSpicialEntity {
    private String packageName;
    /**
     * transient keeps it out of Java serialization and out of JSON mappers that honour the
     * modifier. It stays null until setFilePath.
     */
    private transient String filePath;

    public String getPackageName() {
        return packageName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public abstract HashMap<String, Object> toMap();
}
