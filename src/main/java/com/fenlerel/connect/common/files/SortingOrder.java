/*
 * Maps a smaller set of sort keys onto SearchRequest.Sort so they can feed a SearchRequest sort
 * order.
 */
package com.fenlerel.connect.common.files;

public enum SortingOrder {
    fileName,
    extension,
    modificationDate,
    size;

    public SearchRequest.Sort toSort() {
        // Each current constant has its own case, so no current constant reaches the default that
        // returns id.
        switch (this) {
            case modificationDate:
                return SearchRequest.Sort.modified;
            case fileName:
                return SearchRequest.Sort.name;
            case extension:
                return SearchRequest.Sort.extension;
            case size:
                return SearchRequest.Sort.size;
            default:
                return SearchRequest.Sort.id;
        }
    }
}
