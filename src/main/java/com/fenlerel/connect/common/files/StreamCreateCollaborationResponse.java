/*
 * Extends the stream-create response with a map from account ID to that account's access level,
 * stored as the name of a ShareAccess constant. create copies every field of an existing
 * StreamCreateResponse into a new instance and attaches the given map. The String constructor
 * builds the base part from the endpoint and then adds three random accounts.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.beans.ShareAccess;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StreamCreateCollaborationResponse extends StreamCreateResponse {
    /**
     * Starts as an empty HashMap so the no-argument constructor never leaves it null; the full
     * constructor and the setter replace it with the passed map as is, null included.
     */
    private Map<String, String> accountToAccess = new HashMap<>();

    public static StreamCreateCollaborationResponse create(StreamCreateResponse response, Map<String, String> accountToAccess) {
        return new StreamCreateCollaborationResponse(
                response.getId(),
                response.getRevisionId(),
                response.getChunk(),
                response.getUrl(),
                response.getMethod(),
                response.getPendingFileId(),
                response.isHeadChanged(),
                accountToAccess);
    }

    public Map<String, String> getAccountToAccess() {
        return accountToAccess;
    }

    public void setAccountToAccess(Map<String, String> accountToAccess) {
        this.accountToAccess = accountToAccess;
    }

    @Override
    public String toString() {
        return "StreamCreateCollaborationResponse{" +
                super.toString() +
                ", accountToAccess=" + accountToAccess +
                "}";
    }

    public StreamCreateCollaborationResponse(String endpoint) {
        super(endpoint);
        // Each key is a fresh UUID, so no entry overwrites another: two map to read and one to
        // none, giving a map of size 3.
        this.accountToAccess.put(UUID.randomUUID().toString(), ShareAccess.read.name());
        this.accountToAccess.put(UUID.randomUUID().toString(), ShareAccess.read.name());
        this.accountToAccess.put(UUID.randomUUID().toString(), ShareAccess.none.name());
    }

    public StreamCreateCollaborationResponse(FileId id, String revisionId, long chunk, String url, String method, FileId pendingFileId, boolean headChanged, Map<String, String> accountToAccess) {
        super(id, revisionId, chunk, url, method, pendingFileId, headChanged);
        this.accountToAccess = accountToAccess;
    }

    public StreamCreateCollaborationResponse() {
    }
}
