/*
 * Describes a new file or thumbnail stream to be created. It records where the stream goes (parent
 * and name, or id and revision), its content type and description, a dedup strategy, sharing and
 * modification-time overrides, and three string maps of metadata. Static factories fill the common
 * combinations and set type. The four- and five-argument forFile overloads chain into the
 * six-argument one, passing null for the arguments they lack. Fields that no factory sets, such as
 * fileSize, revsGen and the metadata maps, are filled afterwards through setters.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.api.Files;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StreamCreateRequest {

    /**
     * A primitive boolean, so it defaults to false. forTxtFile sets false explicitly and the other
     * factories leave the default.
     */
    private boolean allowIdxRename;
    private String contentType;
    private String description;
    /**
     * Boxed so that null can mean no size was given. revsGen is boxed the same way, so its null is
     * distinct from false.
     */
    private Long fileSize;
    private Date forceModified;
    private FileId id;
    private String name;
    private FileId parent;
    private String publicShareAccess;
    private String revision;
    private Boolean revsGen;
    private Files.DeduplicateStrategy strategy;
    private DataType type;
    private boolean resetSharing = false;
    /**
     * Each map starts as its own empty HashMap, so the getters return a non-null map by default.
     * The getters hand back the live map, so callers may add entries directly instead of replacing
     * it. The setters accept whatever map is passed, null included.
     */
    private Map<String, String> fileMetadata = new HashMap<>();
    private Map<String, String> revisionMetadata = new HashMap<>();
    private Map<String, String> recentMetadata = new HashMap<>();

    public StreamCreateRequest() {
    }

    public static StreamCreateRequest forFile(FileId parent, String name, String contentType, String description) {
        return forFile(parent, name, contentType, description, null);
    }

    /**
     * Addresses an existing file by id and revision rather than by parent and name. Parent, name
     * and description stay null.
     */
    public static StreamCreateRequest forThumb(FileId id, String revision, String contentType) {
        StreamCreateRequest streamCreateRequest = new StreamCreateRequest();
        streamCreateRequest.setType(DataType.thumb);
        streamCreateRequest.setId(id);
        streamCreateRequest.setRevision(revision);
        streamCreateRequest.setContentType(contentType);
        return streamCreateRequest;
    }

    /**
     * Fixes the content type to "text/plain" and the type to file. Description, publicShareAccess
     * and forceModified stay null.
     */
    public static StreamCreateRequest forTxtFile(FileId parent, String name,
                                                 Files.DeduplicateStrategy strategy) {
        StreamCreateRequest req = new StreamCreateRequest();
        req.setParent(parent);
        req.setName(name);
        req.setContentType("text/plain");
        req.setAllowIdxRename(false);
        req.setStrategy(strategy);
        req.setType(DataType.file);
        return req;
    }

    public static StreamCreateRequest forFile(FileId parent, String name, String contentType,
                                              String description, String publicShareAccess) {
        return forFile(parent, name, contentType, description, publicShareAccess, null);
    }

    /**
     * The only overload that accepts forceModified. Every forFile call ends here, so a change to
     * which fields are set applies to all three overloads.
     */
    public static StreamCreateRequest forFile(FileId parent, String name, String contentType,
                                              String description, String publicShareAccess, Date forceModified) {
        StreamCreateRequest req = new StreamCreateRequest();
        req.setType(DataType.file);
        req.setParent(parent);
        req.setName(name);
        req.setContentType(contentType);
        req.setDescription(description);
        req.setPublicShareAccess(publicShareAccess);
        req.setForceModified(forceModified);
        return req;
    }

    public StreamCreateRequest(String id) {
    }

    public String getContentType() {
        return contentType;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getFileMetadata() {
        return fileMetadata;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public Date getForceModified() {
        return forceModified;
    }

    public FileId getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public FileId getParent() {
        return parent;
    }

    public String getPublicShareAccess() {
        return publicShareAccess;
    }

    public Map<String, String> getRecentMetadata() {
        return recentMetadata;
    }

    public String getRevision() {
        return revision;
    }

    public Map<String, String> getRevisionMetadata() {
        return revisionMetadata;
    }

    public Boolean getRevsGen() {
        return revsGen;
    }

    public Files.DeduplicateStrategy getStrategy() {
        return strategy;
    }

    public DataType getType() {
        return type;
    }

    public boolean isAllowIdxRename() {
        return allowIdxRename;
    }

    public boolean isResetSharing() {
        return resetSharing;
    }

    public void setAllowIdxRename(boolean allowIdxRename) {
        this.allowIdxRename = allowIdxRename;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFileMetadata(Map<String, String> fileMetadata) {
        this.fileMetadata = fileMetadata;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setForceModified(Date forceModified) {
        this.forceModified = forceModified;
    }

    public void setId(FileId id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(FileId parent) {
        this.parent = parent;
    }

    public void setPublicShareAccess(String publicShareAccess) {
        this.publicShareAccess = publicShareAccess;
    }

    public void setRecentMetadata(Map<String, String> recentMetadata) {
        this.recentMetadata = recentMetadata;
    }

    public void setResetSharing(boolean resetSharing) {
        this.resetSharing = resetSharing;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setRevisionMetadata(Map<String, String> revisionMetadata) {
        this.revisionMetadata = revisionMetadata;
    }

    public void setRevsGen(Boolean revsGen) {
        this.revsGen = revsGen;
    }

    public void setStrategy(Files.DeduplicateStrategy strategy) {
        this.strategy = strategy;
    }

    public void setType(DataType type) {
        this.type = type;
    }
}
