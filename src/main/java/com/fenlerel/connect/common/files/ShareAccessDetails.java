/*
 * Pairs a share access level with a date in a serializable value object whose equality, hashing
 * and text form all rest on those two fields. It can be built empty and filled through setters,
 * built from both values at once, or built as a sample with read access and the current time.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.beans.ShareAccess;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class ShareAccessDetails implements Serializable {
    private static final long serialVersionUID = 4648542010186912674L;
    private ShareAccess access;
    private Date date;

    public ShareAccessDetails() {
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && this.getClass() == other.getClass()) {
            ShareAccessDetails details = (ShareAccessDetails)other;
            // Access is compared by reference with !=, while dates go through Objects.equals, so
            // two null dates count as equal.
            if (this.access != details.access) {
                return false;
            } else {
                return Objects.equals(this.date, details.date);
            }
        } else {
            return false;
        }
    }

    public ShareAccess getAccess() {
        return this.access;
    }

    public Date getDate() {
        return this.date;
    }

    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hash(new Object[]{this.access, this.date});
    }

    public void setAccess(ShareAccess access) {
        this.access = access;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String toString() {
        ShareAccess currentAccess = this.access;
        return "ActualAccess{access=" + currentAccess + ", date=" + this.date + "}";
    }

    // Builds a sample instance for documentation
    public ShareAccessDetails(String exampleName) {
        // exampleName is ignored, and the date is the moment this constructor runs.
        this(ShareAccess.read, new Date());
    }

    /**
     * The Date is stored as passed, so later changes to that object show up here.
     */
    public ShareAccessDetails(ShareAccess access, Date date) {
        this.access = access;
        this.date = date;
    }
}
