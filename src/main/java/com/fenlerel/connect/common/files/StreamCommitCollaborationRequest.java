/*
 * Carries the arguments of a collaboration stream-commit call: which document, which revision and
 * which change index. It is filled either by the no-argument constructor plus setters or by the
 * three-argument constructor, and no field is validated, so any of them may be null.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.io.Description;

@Description("Request data for collaboration#stream-commit method")
public class StreamCommitCollaborationRequest {
    @Description("ID of the document")
    private FileId id;
    @Description("Revision ID")
    private String revision;
    /**
     * Integer rather than int, so an unset change index stays null instead of silently becoming 0.
     */
    @Description("Change index")
    private Integer changeIndex;

    public Integer getChangeIndex() {
        return changeIndex;
    }

    public FileId getId() {
        return id;
    }

    public String getRevision() {
        return revision;
    }

    public void setChangeIndex(Integer changeIndex) {
        this.changeIndex = changeIndex;
    }

    public void setId(FileId id) {
        this.id = id;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    @Override
    public String toString() {
        return "StreamCommitCollaborationRequest{" +
                "id=" + id +
                ", revision='" + revision + '\'' +
                ", changeIndex=" + changeIndex +
                '}';
    }

    public StreamCommitCollaborationRequest(FileId id, String revision, Integer changeIndex) {
        this.id = id;
        this.revision = revision;
        this.changeIndex = changeIndex;
    }

    public StreamCommitCollaborationRequest() {
    }
}
