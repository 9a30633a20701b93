package com.fenlerel.connect.common.files;

import java.util.Date;
import java.util.List;

/**
 * A page of results with the server time it was read at, to be passed back as the next
 * "last-checkup".
 */
public class PagerWithTimestamp<T> extends Pager<T> {
    private Date timestamp;

    public PagerWithTimestamp() {
    }

    public PagerWithTimestamp(List<T> items, String cursor, Date timestamp) {
        super(items, cursor);
        this.timestamp = timestamp;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
