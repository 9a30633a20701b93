/*
 * Describes a file more fully than FileInfo. On top of FileInfo it carries deletion and sharing
 * dates, a description, share details, a list of users, thumbnail and revision data, two string
 * metadata maps and an original-parent id. The nested ShareInfo records whether the entry is
 * shared, whether that share is inherited, and a public link. The static root method builds the
 * account's top folder as a directory with write set on both access fields.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.io.Example;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Example("")
public class FileResult extends FileInfo {
    public static final String META_INITIAL_INFO_FILE = "meta-initial-info-file";

    private static final long serialVersionUID = -4767974343602022414L;

    public FileResult() {
    }

    /**
     * Inherits the fixed jpg content type, the test-domain account and the random key from
     * FileInfo's one-argument constructor.
     */
    public FileResult(String account) {
        super(account);
    }

    private Date deleted;
    private Date dateShared;

    private String description;
    private ShareInfo shareInfo;
    /**
     * The collections start empty rather than null, so a new result can be added to right away.
     * The setters can still replace them with null.
     */
    private List<User> users = new ArrayList<>();

    private boolean hasThumbnail;
    /**
     * A primitive count, so it is 0 until it is set.
     */
    private int numRevisions;

    private String headRevision;

    /**
     * Both metadata maps start empty. Their getters return the live maps, so changes made through
     * them stay on this object.
     */
    private Map<String, String> fileMetadata = new HashMap<>();

    private Map<String, String> revisionMetadata = new HashMap<>();

    /**
     * A plain FileId rather than a FileResult, so only the key, account, name and parent are kept
     * for it.
     */
    private FileId originalParent;

    public Date getDateShared() {
        return dateShared;
    }

    public Date getDeleted() {
        return deleted;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getFileMetadata() {
        return fileMetadata;
    }

    public String getHeadRevision() {
        return headRevision;
    }

    public int getNumRevisions() {
        return numRevisions;
    }

    public FileId getOriginalParent() {
        return originalParent;
    }

    public Map<String, String> getRevisionMetadata() {
        return revisionMetadata;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public List<User> getUsers() {
        return users;
    }

    public boolean isHasThumbnail() {
        return hasThumbnail;
    }

    public void setDateShared(Date dateShared) {
        this.dateShared = dateShared;
    }

    public void setDeleted(Date deleted) {
        this.deleted = deleted;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFileMetadata(Map<String, String> fileMetadata) {
        this.fileMetadata = fileMetadata;
    }

    public void setHasThumbnail(boolean hasThumbnail) {
        this.hasThumbnail = hasThumbnail;
    }

    public void setHeadRevision(String headRevision) {
        this.headRevision = headRevision;
    }

    public void setNumRevisions(int numRevisions) {
        this.numRevisions = numRevisions;
    }

    public void setOriginalParent(FileId originalParent) {
        this.originalParent = originalParent;
    }

    public void setRevisionMetadata(Map<String, String> revisionMetadata) {
        this.revisionMetadata = revisionMetadata;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public static final String KEY_CONTENT_TYPE = "contentType";

    public static final String KEY_NAME = "name";

    /**
     * Static, so it needs no FileResult instance. It is Serializable on its own because FileResult
     * holds it as a serialized field, and Java serialization fails on a non-null field whose type
     * cannot be serialized.
     */
    public static class ShareInfo implements Serializable {
        private static final long serialVersionUID = -339057664010645731L;

        public ShareInfo(boolean isShared, boolean isShareInherited, String publicShareLink) {
            this.isShared = isShared;
            this.isShareInherited = isShareInherited;
            this.publicShareLink = publicShareLink;
        }

        public ShareInfo() {
        }

        private boolean isShared;
        private boolean isShareInherited;
        private String publicShareLink;

        public String getPublicShareLink() {
            return publicShareLink;
        }

        public boolean isShareInherited() {
            return isShareInherited;
        }

        public boolean isShared() {
            return isShared;
        }

        public void setPublicShareLink(String publicShareLink) {
            this.publicShareLink = publicShareLink;
        }

        public void setShareInherited(boolean shareInherited) {
            isShareInherited = shareInherited;
        }

        public void setShared(boolean shared) {
            isShared = shared;
        }

        @Override
        public String toString() {
            return "ShareInfo{" +
                    "isShared=" + isShared +
                    ", isShareInherited=" + isShareInherited +
                    ", publicShareLink='" + publicShareLink + '\'' +
                    '}';
        }
    }

    /**
     * Unlike FileId.root, which leaves the key null, this sets an empty key. isRoot still returns
     * true because it accepts both, and getKey reports null. The directory flag must be set here
     * because FileInfo's isDir reads only that flag, not isRoot. The parent and name stay null, so
     * buildVisiblePath gives root/.
     */
    public static FileResult root(String account) {
        FileResult root = new FileResult();
        root.setAccount(account);
        root.setDir(true);
        root.setKey("");
        root.setAccessOwn("write");
        root.setAccessParent("write");
        return root;
    }

}
