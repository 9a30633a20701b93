/*
 * Adds a status of ok, pending or error to the url and revision pair inherited from
 * Files.UrlAndRevision. toString prints all three values through the getters.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.api.Files;

public class ThumbResult extends Files.UrlAndRevision {

    public ThumbResult() {
    }

    /**
     * The url and revision go to the parent constructor; only the status is stored in this class.
     */
    public ThumbResult(String url, String revision, ThumbStatus status) {
        super(url, revision);
        this.status = status;
    }

    public enum ThumbStatus {
        ok, pending, error
    }

    private ThumbStatus status;

    public ThumbStatus getStatus() {
        return status;
    }

    public void setStatus(ThumbStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ThumbResult{" +
                "url='" + getUrl() + '\'' +
                ", revision='" + getRevision() + '\'' +
                ", status=" + getStatus() +
                '}';
    }

}
