/*
 * Holds the settings for one sorted file listing: a file key, an operation id, a page size, the
 * sort field, the direction, and a flag that keeps only directories. It is a plain mutable bean
 * with a no-arg constructor, a full constructor and a placeholder constructor.
 */
package com.fenlerel.connect.common.files;

import java.util.UUID;

/**
 * Sort options for listing files.
 * order - sort-by
 * dirsOnly - filter items
 * asc - sort direction
 */
public class ListFilesSortOptions {
    private String fileKey;
    private String sortOpId;
    private int size;
    private SortingOrder order;
    private boolean asc;
    private boolean dirsOnly;


    public ListFilesSortOptions() {
    }


    /**
     * The argument is ignored. The fields get placeholder values: the literal fileKey, a fresh
     * random UUID as sortOpId, size 100, fileName order, ascending, and dirsOnly false.
     */
    public ListFilesSortOptions(String dummyUnused) {
        this.fileKey = "fileKey";
        this.sortOpId = UUID.randomUUID().toString();
        this.size = 100;
        this.order = SortingOrder.fileName;
        this.asc = true;
        this.dirsOnly = false;
    }


    public ListFilesSortOptions(String fileKey, String sortOpId, int size, SortingOrder order, boolean asc, boolean dirsOnly) {
        this.fileKey = fileKey;
        this.sortOpId = sortOpId;
        this.size = size;
        this.order = order;
        this.asc = asc;
        this.dirsOnly = dirsOnly;
    }


    public String getFileKey() {
        return fileKey;
    }


    public SortingOrder getOrder() {
        return order;
    }


    public int getSize() {
        return size;
    }


    public String getSortOpId() {
        return sortOpId;
    }


    public boolean isAsc() {
        return asc;
    }


    public boolean isDirsOnly() {
        return dirsOnly;
    }


    public void setAsc(boolean asc) {
        this.asc = asc;
    }


    public void setDirsOnly(boolean dirsOnly) {
        this.dirsOnly = dirsOnly;
    }


    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }


    /**
     * This is the only setter for sortOpId. Bean introspection therefore sees a writable property
     * memcacheId, while the getter exposes sortOpId.
     */
    public void setMemcacheId(String memcacheId) {
        this.sortOpId = memcacheId;
    }


    public void setOrder(SortingOrder order) {
        this.order = order;
    }


    public void setSize(int size) {
        this.size = size;
    }
}
