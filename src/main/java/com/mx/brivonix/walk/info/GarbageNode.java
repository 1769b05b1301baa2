/*
 * Tree node for the garbage list. It holds the row's checked flag, name, icon and size, plus the
 * GarbageFileInfo records whose files ScanJob.scan sums or deletes through getFiles. Scan items
 * are added one at a time with addScanItem, and children are attached as a ready-made list.
 */
package com.mx.brivonix.walk.info;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the garbage tree: a garbage type (item type 1000) whose children are the apps
 * (1001) holding its files. Each node keeps the files it stands for.
 */
public class GarbageNode extends BaseExpandNode {
    private int itemType;
    private boolean checked;
    private String name;
    private Drawable icon;
    /**
     * Set by the caller; nothing here keeps it equal to the sum of fileInfos.
     */
    private long size;
    /**
     * Only grows. The add methods append, duplicates included, and getFileInfos returns this live
     * list.
     */
    private final List<GarbageFileInfo> fileInfos = new ArrayList<>();
    /**
     * Null until setChildren. getChildren and getChildNode both return this same list.
     */
    private List<BaseNode> children;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Keeps the app, package, path and size; the item's garbage and JSON types are dropped.
     */
    public void addScanItem(ScanResultItem item) {
        addFileInfo(new GarbageFileInfo(item.getAppName(), item.getPackageName(), item.getFilePath(), item.getFileSize()));
    }

    public void addFileInfo(GarbageFileInfo info) {
        fileInfos.add(info);
    }

    public List<GarbageFileInfo> getFileInfos() {
        return fileInfos;
    }

    /** The files on disk this node stands for. */
    public List<File> getFiles() {
        // Builds new File objects on each call with no existence check; ScanJob.scan tests isFile
        // itself.
        List<File> files = new ArrayList<>();
        for (GarbageFileInfo info : fileInfos) files.add(new File(info.getFilePath()));
        return files;
    }

    public List<BaseNode> getChildren() {
        return children;
    }

    public void setChildren(List<BaseNode> children) {
        this.children = children;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return children;
    }
}
