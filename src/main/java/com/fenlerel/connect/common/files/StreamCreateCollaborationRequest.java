/*
 * Carries the arguments of a collaboration stream-create call: target file, revision, content
 * type, session, change index and the set of collaborator account IDs whose changes go into the
 * version. It can be built empty and filled by setters, built from all six values, or built with
 * the String constructor, which fills every field with fresh random UUIDs, text/plain and change
 * index 0. Only that last path checks anything, and only the account IDs.
 */
package com.fenlerel.connect.common.files;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.Description;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

@Description("collaboration#stream-create method request")
public class StreamCreateCollaborationRequest {
    @Description("File id of the document")
    private FileId fileId;
    @Description("Reision ID")
    private String revision;
    @Description("Content type of the document")
    private String contentType;
    @Description("Session id")
    private String session;
    @Description("Change index")
    private Integer changeIndex;

    /**
     * Stays null after the no-argument constructor, which is why its getter is marked Nullable;
     * the six-argument constructor and the setter store whatever set is passed by reference.
     */
    @Description("Account IDs of the collaborators who's changes are included in this version")
    private Set<String> accountIds;

    @Nullable
    public Set<String> getAccountIds() {
        return accountIds;
    }

    public Integer getChangeIndex() {
        return changeIndex;
    }

    public String getContentType() {
        return contentType;
    }

    public FileId getFileId() {
        return fileId;
    }

    public String getRevision() {
        return revision;
    }

    public String getSession() {
        return session;
    }

    public void setAccountIds(Set<String> accountIds) {
        this.accountIds = accountIds;
    }

    public void setChangeIndex(Integer changeIndex) {
        this.changeIndex = changeIndex;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFileId(FileId fileId) {
        this.fileId = fileId;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setSession(String session) {
        this.session = session;
    }

    @Override
    public String toString() {
        return "StreamCreateCollaborationRequest{" +
                "fileId=" + fileId +
                ", revision='" + revision + '\'' +
                ", contentType='" + contentType + '\'' +
                ", session='" + session + '\'' +
                ", changeIndex=" + changeIndex +
                ", accountIds=" + accountIds +
                '}';
    }

    public StreamCreateCollaborationRequest(String endpoint) {
        // Both FileId arguments are separate random UUIDs, so each construction yields a new id.
        fileId = new FileId(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        revision = UUID.randomUUID().toString();
        contentType = "text/plain";
        session = UUID.randomUUID().toString();
        changeIndex = 0;
        String[] ids = {UUID.randomUUID().toString(), UUID.randomUUID().toString()};
        Set<String> set = new HashSet<>(2);
        // Immutable set of distinct, non-null elements
        for (String id : ids) {
            // UUID.randomUUID does not return null, and two independent random UUIDs colliding is
            // practically impossible, so neither check is expected to throw; together they keep
            // the set non-null and free of duplicates.
            Objects.requireNonNull(id);
            if (!set.add(id)) {
                throw new IllegalArgumentException("duplicate element: " + id);
            }
        }
        // Wrapping in an unmodifiable view makes add or remove through getAccountIds throw
        // UnsupportedOperationException for instances built this way.
        accountIds = Collections.unmodifiableSet(set);
    }

    public StreamCreateCollaborationRequest(FileId fileId, String revision, String contentType, String session, Integer changeIndex, Set<String> accountIds) {
        this.fileId = fileId;
        this.revision = revision;
        this.contentType = contentType;
        this.session = session;
        this.changeIndex = changeIndex;
        this.accountIds = accountIds;
    }

    public StreamCreateCollaborationRequest() {
    }
}
