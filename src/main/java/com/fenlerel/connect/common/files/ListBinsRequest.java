/*
 * Carries the listing, filter, sort and directory-position parameters for a bins listing. No field
 * has a default, so each getter returns null until its setter runs or Jackson fills it.
 */
package com.fenlerel.connect.common.files;

import com.fasterxml.jackson.annotation.JsonAlias;

public class ListBinsRequest {

    /**
     * Jackson also reads this field from the key options.
     */
    @JsonAlias("options")
    private ListOptions listOptions;
    /**
     * Jackson also reads this field from the key filter.
     */
    @JsonAlias("filter")
    private FileFilter fileFilter;
    private SearchRequest.SortOrder sortOrder;
    private SearchRequest.DirPosition dirPosition;

    public ListBinsRequest() {
    }

    public SearchRequest.DirPosition getDirPosition() {
        return dirPosition;
    }

    public FileFilter getFileFilter() {
        return fileFilter;
    }

    public ListOptions getListOptions() {
        return listOptions;
    }

    public SearchRequest.SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setDirPosition(SearchRequest.DirPosition dirPosition) {
        this.dirPosition = dirPosition;
    }

    public void setFileFilter(FileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }

    public void setListOptions(ListOptions listOptions) {
        this.listOptions = listOptions;
    }

    public void setSortOrder(SearchRequest.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * The text shows only listOptions and sortOrder; fileFilter and dirPosition are left out.
     */
    @Override
    public String toString() {
        return "ListBinsRequest{" +
                "listOptions=" + listOptions +
                ", sort=" + sortOrder +
                '}';
    }
}
