/*
 * Holds the paging, filter, sort, dirs-or-files and directory-position choices for listing shared
 * files. Only dirsOrFiles and dirPosition have defaults (both and any). listOptions, filter and
 * sortOrder stay null unless a constructor, setter or Jackson sets them. Each one-argument
 * constructor sets a single field, and the rest keep their default or null.
 */
package com.fenlerel.connect.common.files;

import com.fasterxml.jackson.annotation.JsonAlias;

public class ListSharedFilesRequest {
    /**
     * Jackson also reads this field from the key options.
     */
    @JsonAlias("options")
    private ListOptions listOptions;
    /**
     * Jackson also reads this field from the key fileFilter.
     */
    @JsonAlias("fileFilter")
    private FileFilter filter;
    private SearchRequest.SortOrder sortOrder;
    private SearchRequest.DirsOrFiles dirsOrFiles = SearchRequest.DirsOrFiles.both;
    private SearchRequest.DirPosition dirPosition = SearchRequest.DirPosition.any;

    public ListSharedFilesRequest() {
    }

    /**
     * Sets every field except dirPosition, which stays any. A null dirsOrFiles here replaces the
     * default both.
     */
    public ListSharedFilesRequest(FileFilter filter, SearchRequest.SortOrder sortOrder, SearchRequest.DirsOrFiles dirsOrFiles, ListOptions listOptions) {
        this.filter = filter;
        this.sortOrder = sortOrder;
        this.dirsOrFiles = dirsOrFiles;
        this.listOptions = listOptions;
    }

    public ListSharedFilesRequest(FileFilter filter) {
        this.filter = filter;
    }

    public ListSharedFilesRequest(SearchRequest.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public ListSharedFilesRequest(ListOptions listOptions) {
        this.listOptions = listOptions;
    }

    public ListSharedFilesRequest(SearchRequest.DirsOrFiles dirsOrFiles) {
        this.dirsOrFiles = dirsOrFiles;
    }

    public SearchRequest.DirPosition getDirPosition() {
        return dirPosition;
    }

    public SearchRequest.DirsOrFiles getDirsOrFiles() {
        return dirsOrFiles;
    }

    public FileFilter getFilter() {
        return filter;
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

    public void setDirsOrFiles(SearchRequest.DirsOrFiles dirsOrFiles) {
        this.dirsOrFiles = dirsOrFiles;
    }

    public void setFilter(FileFilter filter) {
        this.filter = filter;
    }

    public void setListOptions(ListOptions listOptions) {
        this.listOptions = listOptions;
    }

    public void setSortOrder(SearchRequest.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }
}
