/*
 * Holds a file's sharing state as a serializable bean: the access level granted publicly, the
 * share link URL, and whether the file is privately shared with anyone. Every field is read and
 * written through plain getters and setters with no checks, and toString prints all three
 * together.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.beans.ShareAccess;

import java.io.Serializable;

public class ShareDetails implements Serializable {
    /**
     * Java serialization compares this id when reading, so changing it makes instances written
     * earlier fail to deserialize.
     */
    private static final long serialVersionUID = -2410485772333129040L;
    private ShareAccess publicAccess;
    private String linkUrl;
    private boolean isPrivatelySharedWithAnyone;

    @Override
    public String toString() {
        return "ShareDetails{" +
                "publicAccess=" + publicAccess +
                ", linkUrl='" + linkUrl + '\'' +
                ", isPrivatelySharedWithAnyone=" + isPrivatelySharedWithAnyone +
                '}';
    }

    public ShareDetails() {
    }

    public ShareDetails(ShareAccess publicAccess, String linkUrl, boolean isPrivatelySharedWithAnyone) {
        this.publicAccess = publicAccess;
        this.linkUrl = linkUrl;
        this.isPrivatelySharedWithAnyone = isPrivatelySharedWithAnyone;
    }

    /**
     * Delegates to the three-argument constructor with read public access, a fixed link URL and
     * the private-sharing flag set to true.
     */
    public ShareDetails(String endpoint) {
        this(ShareAccess.read, "https://files.example/sharelink/w/SHARE_LINK_ID", true);
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public ShareAccess getPublicAccess() {
        return publicAccess;
    }

    public boolean isPrivatelySharedWithAnyone() {
        return isPrivatelySharedWithAnyone;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setPrivatelySharedWithAnyone(boolean privatelySharedWithAnyone) {
        isPrivatelySharedWithAnyone = privatelySharedWithAnyone;
    }

    public void setPublicAccess(ShareAccess publicAccess) {
        this.publicAccess = publicAccess;
    }

}
