/*
 * Identifies a stored entry by account and key, with an optional parent link and name that form a
 * chain up to a top entry. Equality and hashing use only account and key, so two ids with
 * different parents or names still match. Static factories build ids with fixed keys for special
 * folders. The root is the id with no parent and a null or empty key. FileInfo and FileResultLite
 * extend this class to add file details.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.io.Example;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

@Example("")
public class FileId implements Serializable {

    private static final long serialVersionUID = -8001116882327303951L;

    public FileId() {
    }

    public FileId(String account, String key) {
        this.account = account;
        this.key = key;
    }

    public FileId(String account, String key, FileId parent, String name) {
        this(account, key);
        this.parent = parent;
        this.name = name;
    }

    /**
     * Builds an example id with a test account and a random key
     */
    public FileId(String account) {
        this.account = account + "@test.com";
        this.key = UUID.randomUUID().toString();
        this.parent = null;
        this.name = null;
    }

    /**
     * Both special ids have no parent and no name, and use the same key strings as the RECYCLED
     * and BACKUPS constants below.
     */
    public static FileId bin(String account) {
        return new FileId(account, "RECYCLED", null, null);
    }

    public static FileId allDeviceBackupsRoot(String account) {
        return new FileId(account, "BA__CK__UPS", null, null);
    }

    /**
     * Recurses to the top of the parent chain and appends each name on the way back without adding
     * a separator, so any slash must already be part of the names. Example: a parent-less id named
     * a/ with a child named b.txt gives a/b.txt. A top id with no name yields root/.
     */
    public String buildVisiblePath() {
        if (getParent() == null) {
            return name == null ? "root" + "/" : name;
        }
        return getParent().buildVisiblePath() + name;
    }

    @Override
    public boolean equals(Object obj) {
        // Ids match only when both accounts are non-null and equal, and the keys are equal or both
        // null. An empty key and a null key count as different here, even though getKey reports
        // both as null.
        if ((obj instanceof FileId)) {
            FileId fid = (FileId) obj;
            if (account != null && fid.account != null) {
                if (account.equals(fid.account)) {
                    return (key == null && fid.key == null) || (key != null && key.equals(fid.key));
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so ids that are equal share a hash.
        return Objects.hash(account, key);
    }

    /**
     * Returns the root folder for an account
     */
    public static FileId root(String account) {
        // A null key with no parent makes both isRoot and isDir true for this id.
        FileId root = new FileId(account, null, null, null);
        return root;
    }

    private String key;
    private String account;
    private String name;
    private FileId parent;

    public String getAccount() {
        return account;
    }

    public String getKey() {
        // Reports an empty key as null, so callers see one value for both. The field itself keeps
        // the empty string.
        if ("".equals(key)) {
            return null;
        }
        return key;
    }

    public String getName() {
        return name;
    }

    public FileId getParent() {
        return parent;
    }

    /*Returns true if this entry is a bin*/
    public boolean isBin() {
        // Compares the raw key, so only the exact key set by bin() counts.
        if (key == null) {
            return false;
        }

        if ("RECYCLED".equals(key)) {
            return true;
        }

        return false;
    }

    public boolean isDir() {
        // The root counts as a directory whatever its name. Any other id counts as one only when
        // its name ends with a slash.
        return isRoot() || (name != null && name.endsWith("/"));
    }

    public boolean isRoot() {
        // Accepts an empty key as well as null, which matches FileResult.root, since that method
        // sets the key to the empty string.
        return parent == null && (key == null || key.equals(""));
    }

    public void setAccount(String email) {
        this.account = email;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(FileId parent) {
        this.parent = parent;
    }

    public static final String LOCALPATH = "localPath";

    public static final String LAST_BACKUP_TS = "LAST_BACKUP_TS";

    public static final String BACKUPS = "BA__CK__UPS";

    public static final String RECYCLED = "RECYCLED";

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FileId{");
        sb.append("account='").append(account).append('\'');
        sb.append(", key='").append(key).append('\'');
        sb.append(", parent=").append(parent);
        sb.append(", name='").append(name).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
