/*
 * Carries the parameters of a file listing: the starting folder, a filter, a flat or recursive
 * walk, the sort key and direction, list options, where folders fall among files, and whether
 * folders, files or both are returned. Callers fill it through the constructor, setters or JSON,
 * then pass it through norm. norm fills each unset part with a default in place, so later code
 * need not null-check sort order, type, options or the two folder enums.
 */
package com.fenlerel.connect.common.files;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

@Description("")
@Example("")
public class SearchRequest {
    /**
     * These defaults apply only to the no-argument constructor. The full constructor and the
     * setters can still store null, which is why norm resets these fields as well.
     */
    private DirPosition dirPosition = DirPosition.any;
    private DirsOrFiles dirsOrFiles = DirsOrFiles.both;

    private FileId root;

    /**
     * Jackson also accepts the JSON name "fileFilter" when reading into this field. The alias
     * "listOptions" does the same for options below.
     */
    @JsonAlias("fileFilter")
    private FileFilter filter;
    private Type type;
    private SortOrder sortOrder;

    @JsonAlias("listOptions")
    private ListOptions options;

    /**
     * Changes and returns the given instance, or a fresh one when null is passed, so the caller's
     * own object is altered. Example: a request whose sortOrder is {sort: name} and whose type is
     * null comes back with sortOrder name/asc, type flat, dirPosition any and dirsOrFiles both.
     */
    public static SearchRequest norm(SearchRequest request) {

        if (request == null)
            request = new SearchRequest();

        request.setSortOrder(SortOrder.norm(request.getSortOrder()));

        request.setType(request.getType() == null ? Type.flat : request.getType());

        // The field is replaced with whatever ListOptions.normalize returns for the current
        // options and the argument 10.
        request.setOptions(ListOptions.normalize(request.getOptions(), 10 ));
        request.setDirPosition(request.getDirPosition() == null ? DirPosition.any : request.getDirPosition());
        request.setDirsOrFiles(request.getDirsOrFiles() == null ? DirsOrFiles.both : request.getDirsOrFiles());

        return request;
    }

    /**
     * Convenience overload that wraps the pair in a new SortOrder. A null sort or direction stays
     * null until norm runs.
     */
    public void setSortOrder(Sort sort, Direction order) {
        setSortOrder(new SortOrder(sort, order));
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public enum DirPosition {
        dirsOnTop, dirsOnBottom, any
    }

    public enum DirsOrFiles {
        dirsOnly, filesOnly, both
    }

    public enum Type {
        recursive, flat
    }

    public enum Sort {
        id, level, name, extension, shared, sharedWithMe, created, modified, deleted, contentType, size, favorite
    }

    public enum Direction {
        asc, desc;

        /**
         * Maps true to asc and false to desc.
         */
        public static Direction from(boolean ascending) {
            if (ascending) return Direction.asc;
            else
                return Direction.desc;
        }

    }

    public static class SortOrder {
        private Sort sort;
        private Direction direction;

        public SortOrder() {}

        /**
         * Works like SearchRequest.norm: null becomes a new SortOrder, a missing sort defaults to
         * id and a missing direction to asc. The same instance is changed and returned.
         */
        public static SortOrder norm(SortOrder sortOrder) {
            if (sortOrder == null)
                sortOrder = new SortOrder();
            sortOrder.setSort(sortOrder.getSort() == null ? Sort.id : sortOrder.getSort());
            sortOrder.setDirection(sortOrder.getDirection() == null ? Direction.asc : sortOrder.getDirection());

            return sortOrder;
        }

        public SortOrder(Sort sort, Direction direction) {
            this.sort = sort;
            this.direction = direction;
        }

        public Direction getDirection() {
            return direction;
        }

        public Sort getSort() {
            return sort;
        }

        public void setDirection(Direction direction) {
            this.direction = direction;
        }

        public void setSort(Sort sort) {
            this.sort = sort;
        }

    }

    public SearchRequest() {}

    /**
     * Stores every argument as given, including nulls, which overrides the field defaults of
     * dirPosition and dirsOrFiles. Run norm afterwards to restore them.
     */
    public SearchRequest(FileId root, FileFilter filter, Type type, SortOrder sortOrder, ListOptions options, DirPosition dirPosition, DirsOrFiles dirsOrFiles) {
        this.root = root;
        this.filter = filter;
        this.type = type;
        this.sortOrder = sortOrder;
        this.options = options;
        this.dirPosition = dirPosition;
        this.dirsOrFiles = dirsOrFiles;
    }

    public DirPosition getDirPosition() {
        return dirPosition;
    }

    public DirsOrFiles getDirsOrFiles() {
        return dirsOrFiles;
    }

    public FileFilter getFilter() {
        return filter;
    }

    public ListOptions getOptions() {
        return options;
    }

    public FileId getRoot() {
        return root;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public Type getType() {
        return type;
    }

    public void setDirPosition(DirPosition dirPosition) {
        this.dirPosition = dirPosition;
    }

    public void setDirsOrFiles(DirsOrFiles dirsOrFiles) {
        this.dirsOrFiles = dirsOrFiles;
    }

    public void setFilter(FileFilter filter) {
        this.filter = filter;
    }

    public void setOptions(ListOptions options) {
        this.options = options;
    }

    public void setRoot(FileId root) {
        this.root = root;
    }

    public void setType(Type type) {
        this.type = type;
    }

}
