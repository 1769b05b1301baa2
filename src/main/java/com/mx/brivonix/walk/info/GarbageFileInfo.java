/*
 * Immutable copy of a scan item's app, package, path and size. A GarbageNode keeps it so the file
 * can later be measured or deleted.
 */
package com.mx.brivonix.walk.info;

/** One garbage file and the app it is filed under. */
public class GarbageFileInfo {
    private final String appName;
    private final String packageName;
    private final String filePath;
    /**
     * Size in bytes at scan time; the file on disk may have changed since.
     */
    private final long fileSize;

    public GarbageFileInfo(String appName, String packageName, String filePath, long fileSize) {
        this.appName = appName;
        this.packageName = packageName;
        this.filePath = filePath;
        this.fileSize = fileSize;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }
}
