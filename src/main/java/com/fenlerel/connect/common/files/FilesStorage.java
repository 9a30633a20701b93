/*
 * Holds a storage limit and the amount in use, both as byte counts in longs. The two values are
 * set independently of each other.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.util.SizeUnit;

public class FilesStorage {

    // in bytes
    private long maximum;

    // in bytes
    private long size;

    public FilesStorage() {
    }

    /**
     * Sets the maximum from 1024 megabytes through SizeUnit and the size to half of that by
     * integer division. The argument is not read.
     */
    public FilesStorage(String dummyId) {
        this.maximum = SizeUnit.mb.toBytes(1024L);
        this.size = this.maximum / 2;
    }

    public FilesStorage(long maximum, long size) {
        this.maximum = maximum;
        this.size = size;
    }

    public long getMaximum() {
        return maximum;
    }

    public long getSize() {
        return size;
    }

    public void setMaximum(long maximum) {
        this.maximum = maximum;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Storage{");
        sb.append("maximum=").append(maximum);
        sb.append(", size=").append(size);
        sb.append('}');
        return sb.toString();
    }
}
