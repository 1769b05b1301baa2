/*
 * Immutable record made once per found file. ScanJob fills it, and GarbageNode.addScanItem copies
 * four of its fields.
 */
package com.mx.brivonix.walk.info;

/**
 * A file ScanJob found, with its garbage type (ScanJob.TYPE_*). jsonDataType names the group of
 * an item whose type is TYPE_JSONDATA_APP.
 */
public class ScanResultItem {
    private final String filePath;
    private final String garbageType;
    /**
     * Null for every item ScanJob creates.
     */
    private final String jsonDataType;
    private final String appName;
    /**
     * Null for ad files outside app data and for unreadable installers. For an uninstalled app,
     * appName holds the package name.
     */
    private final String packageName;
    /**
     * Bytes, read when the file was classified.
     */
    private final long fileSize;

    public ScanResultItem(String filePath, String garbageType, String jsonDataType, String appName, String packageName, long fileSize) {
        this.filePath = filePath;
        this.garbageType = garbageType;
        this.jsonDataType = jsonDataType;
        this.appName = appName;
        this.packageName = packageName;
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getGarbageType() {
        return garbageType;
    }

    public String getJsonDataType() {
        return jsonDataType;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getFileSize() {
        return fileSize;
    }
}
