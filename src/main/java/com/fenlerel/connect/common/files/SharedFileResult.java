/*
 * Extends FileResult with two extra fields, an owner profile and a sharedWithMeDate, both null
 * until set. The id constructor passes its argument on to FileResult.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.beans.AccountProfile;

import java.util.Date;

public class SharedFileResult extends FileResult {
    private AccountProfile owner;
    private Date sharedWithMeDate;

    public SharedFileResult() {
    }

    public SharedFileResult(String id) {
        super(id);
    }

    public AccountProfile getOwner() {
        return owner;
    }

    public Date getSharedWithMeDate() {
        return sharedWithMeDate;
    }

    public void setOwner(AccountProfile owner) {
        this.owner = owner;
    }

    public void setSharedWithMeDate(Date sharedWithMeDate) {
        this.sharedWithMeDate = sharedWithMeDate;
    }
}
