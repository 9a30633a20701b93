/*
 * Records one account's share access to an item as a plain string, plus whether that access is
 * inherited. The class is serializable with a fixed version id.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.io.Example;

import java.io.Serializable;

@Example("user")
public class User implements Serializable {

    private static final long serialVersionUID = -6194899367705920803L;
    /**
     * These three strings are the access values the class names. shareAccess is a plain String,
     * though, and its constructors and setter accept any value.
     */
    public static final String ACCESS_READ = "read";
    public static final String ACCESS_WRITE = "write";
    public static final String ACCESS_NONE = "none";
    private String account;
    private String shareAccess;
    private boolean isInherited;

    /**
     * Labels the output "Member" rather than the class name, so searches through logged output
     * must use that word.
     */
    @Override
    public String toString() {
        return "Member{" +
                "account='" + account + '\'' +
                ", shareAccess='" + shareAccess + '\'' +
                ", isInherited=" + isInherited +
                '}';
    }

    public User() {
    }

    public User(String account, String shareAccess, boolean isInherited) {
        this.account = account;
        this.shareAccess = shareAccess;
        this.isInherited = isInherited;
    }

    /**
     * Defaults to "read", the same text as ACCESS_READ, and marks the access as not inherited.
     */
    public User(String account) {
        this.account = account;
        shareAccess = "read";
        isInherited = false;
    }

    public String getAccount() {
        return account;
    }

    public String getShareAccess() {
        return shareAccess;
    }

    public boolean isInherited() {
        return isInherited;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setInherited(boolean inherited) {
        isInherited = inherited;
    }

    public void setShareAccess(String shareAccess) {
        this.shareAccess = shareAccess;
    }
}
