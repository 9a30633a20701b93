/*
 * Holds the parameters of one search, each pre-filled so a partly deserialized request still has
 * usable values. The defaults are any directory position, both dirs and files, no cursor with page
 * size 10, an empty FileFilter, and sorting by name ascending.
 */
package com.fenlerel.connect.common.files;

import com.fasterxml.jackson.annotation.JsonAlias;

public class FlatSearchRequest {

    private SearchRequest.DirPosition dirPosition = SearchRequest.DirPosition.any;
    private SearchRequest.DirsOrFiles dirsOrFiles = SearchRequest.DirsOrFiles.both;

    /**
     * Jackson also reads this field from the key listOptions. Passing null to setOptions replaces
     * the default; it does not restore it.
     */
    @JsonAlias("listOptions")
    private ListOptions options = new ListOptions(null, 10);

    /**
     * Jackson also reads this field from the key fileFilter.
     */
    @JsonAlias("fileFilter")
    private FileFilter filter = new FileFilter();

    private SearchRequest.SortOrder sortOrder = new SearchRequest.SortOrder(
            SearchRequest.Sort.name,
            SearchRequest.Direction.asc);

    public FlatSearchRequest() {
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

    public ListOptions getOptions() {
        return options;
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

    public void setOptions(ListOptions options) {
        this.options = options;
    }

    public void setSortOrder(SearchRequest.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }
}
