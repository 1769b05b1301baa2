package com.mx.brivonix.walk.data;

import java.util.HashMap;

/**
 * Common part of the clean entities read from JSON: the package a garbage entry belongs to and its
 * file path. Each entity gives its own map form.
 */
public abstract class BaseCleanSpicialEntity {
    private String packageName;
    private String filePath;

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
