/*
 * Records the state of one file operation: its id, its byte count, the number of entries handled,
 * start and end times, an error code with details, and the id of the resulting root entry. It is a
 * plain holder with no logic. Every field can be set at any time and none of them are checked. The
 * toString output leaves out the result root.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.io.ApiErrorCode;

import java.util.Date;

public class FileOpProgress {
    private long opId;
    /**
     * A long, so byte totals beyond the int range still fit.
     */
    private long bytesTransaction;
    private int numFileEntriesProcessed;
    private Date started;
    private Date completed;
    /**
     * Stays null unless it is passed to the full constructor or set through the setter.
     */
    private ApiErrorCode errorCode;
    private String errorDetails;
    private FileId rootResult;

    public FileOpProgress() {
    }

    /**
     * Fills in fixed numbers and sets both started and completed to the current time. The argument
     * is not read, and no error code or result root is set.
     */
    public FileOpProgress(String dummyId) {
        this.opId = 123456789L;
        this.bytesTransaction = 123456789L;
        this.numFileEntriesProcessed = 3;
        this.started = new Date();
        this.completed = new Date();
    }

    /**
     * Sets every field except the result root, which stays null until setRootResult is called.
     */
    public FileOpProgress(long opId, long bytesTransaction, int numFileEntriesProcessed,  Date started, Date completed, ApiErrorCode errorCode, String errorDetails) {
        this.opId = opId;
        this.bytesTransaction = bytesTransaction;
        this.numFileEntriesProcessed = numFileEntriesProcessed;
        this.errorCode = errorCode;
        this.started = started;
        this.completed = completed;
        this.errorDetails = errorDetails;
    }

    public long getBytesTransaction() {
        return bytesTransaction;
    }

    public Date getCompleted() {
        return completed;
    }

    public ApiErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    public int getNumFileEntriesProcessed() {
        return numFileEntriesProcessed;
    }

    public long getOpId() {
        return opId;
    }

    public Date getStarted() {
        return started;
    }

    public void setBytesTransaction(long bytesTransaction) {
        this.bytesTransaction = bytesTransaction;
    }

    public void setCompleted(Date completed) {
        this.completed = completed;
    }

    public void setErrorCode(ApiErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    public void setNumFileEntriesProcessed(int numFileEntriesProcessed) {
        this.numFileEntriesProcessed = numFileEntriesProcessed;
    }

    public void setOpId(long opId) {
        this.opId = opId;
    }

    public void setStarted(Date started) {
        this.started = started;
    }

    public FileId getRootResult() {
        return rootResult;
    }

    public void setRootResult(FileId rootResult) {
        this.rootResult = rootResult;
    }

    @Override
    public String toString() {
        return "FileOpProgress{" +
                "opId=" + opId +
                ", bytesTransaction=" + bytesTransaction +
                ", numFileEntriesProcessed=" + numFileEntriesProcessed +
                ", errorCode=" + errorCode +
                ", errorDetails='" + errorDetails + '\'' +
                ", started=" + started +
                ", completed=" + completed +
                '}';
    }
}
