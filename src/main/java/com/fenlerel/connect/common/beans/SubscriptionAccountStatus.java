/*
 * Reports the outcome of adding one account to a subscription: identifying strings, contact
 * details, the time it was added, a role, a master flag, attached devices and a status type. The
 * two argument constructors stamp processed with the current time and copy the given name into
 * both name and accountName. The no-argument constructor leaves every field except devices unset.
 * The nested StatusType lists the possible outcomes, and SubscriptionAccountsStatus treats every
 * type other than added as an error.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.api.Subscriptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubscriptionAccountStatus {



    private String accountId;
    private String account;
    private String accountName;
    private String accountEmail;
    private String accountPhone;
    private Date added;
    private StatusType statusType;
    private String name;
    private UserRole role;
    private boolean isMaster;

    /**
     * Starts as an empty list, so getDevices is non-null even from the no-argument constructor
     * unless setDevices stores null.
     */
    private List<Subscriptions.AccountDevice> devices = new ArrayList<>();

    private Date processed;

    /**
     * Delegates with null email, phone, added date and role and with isMaster false, so new
     * SubscriptionAccountStatus(id, acct, "u1", added) has a null role and getAccountName()
     * returns "u1".
     */
    public SubscriptionAccountStatus(String accountId,
                                     String account,
                                     String name,
                                     StatusType statusType) {
        this(accountId, account, name, null, null, null, null, false, statusType);
    }

    public SubscriptionAccountStatus(String accountId,
                                     String account,
                                     String name,
                                     String accountEmail,
                                     String accountPhone,
                                     Date added,
                                     UserRole role,
                                     boolean isMaster,
                                     StatusType statusType) {
        this.accountId = accountId;
        this.account = account;
        this.name = name;
        // accountName mirrors name only at construction; later setName or setAccountName calls
        // change one without the other.
        accountName = name;
        this.accountEmail = accountEmail;
        this.accountPhone = accountPhone;
        this.added = added;
        this.statusType = statusType;
        this.role = role;
        this.isMaster = isMaster;
        // Set at construction, so processed records when this status object was made, not a time
        // passed in.
        this.processed = new Date();
    }

    public SubscriptionAccountStatus() {
    }

    public String getAccount() {
        return account;
    }

    public String getAccountEmail() {
        return accountEmail;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountPhone() {
        return accountPhone;
    }

    public Date getAdded() {
        return added;
    }

    public List<Subscriptions.AccountDevice> getDevices() {
        return devices;
    }

    public String getName() {
        return name;
    }

    public Date getProcessed() {
        return processed;
    }

    public UserRole getRole() {
        return role;
    }

    public StatusType getStatusType() {
        return statusType;
    }

    public boolean isMaster() {
        return isMaster;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountPhone(String accountPhone) {
        this.accountPhone = accountPhone;
    }

    public void setAdded(Date added) {
        this.added = added;
    }

    public void setDevices(List<Subscriptions.AccountDevice> devices) {
        this.devices = devices;
    }

    /**
     * Named setMaster to pair with isMaster, so JavaBeans introspection sees a property called
     * master.
     */
    public void setMaster(boolean master) {
        isMaster = master;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProcessed(Date processed) {
        this.processed = processed;
    }

    public void setRole(UserRole role) {
        this.role = role;
    }

    public void setStatusType(StatusType statusType) {
        this.statusType = statusType;
    }

    public enum StatusType {
        added,
        tooManyAccounts,
        alreadyPartOfThisSub,
        alreadyPartOfOtherSub,
        error
    }
}
