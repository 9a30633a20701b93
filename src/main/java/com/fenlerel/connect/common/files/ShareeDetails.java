/*
 * Pairs an account with the share access it was given on a file. Instances can be written with
 * Java serialization.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.beans.AccountProfile;

import java.io.Serializable;

/**
 * An account that a file has been shared with, and the access it was given.
 */
public class ShareeDetails implements Serializable {
    /**
     * A fixed version id keeps earlier serialized forms readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private AccountProfile account;
    private ShareAccessDetails share;

    public ShareeDetails() {
    }

    /**
     * Writing the object fails with NotSerializableException if either field holds an object that
     * is not Serializable.
     */
    public ShareeDetails(AccountProfile account, ShareAccessDetails share) {
        this.account = account;
        this.share = share;
    }

    public AccountProfile getAccount() {
        return account;
    }

    public void setAccount(AccountProfile account) {
        this.account = account;
    }

    public ShareAccessDetails getShare() {
        return share;
    }

    public void setShare(ShareAccessDetails share) {
        this.share = share;
    }

    @Override
    public String toString() {
        return "ShareeDetails{account=" + account + ", share=" + share + '}';
    }
}
