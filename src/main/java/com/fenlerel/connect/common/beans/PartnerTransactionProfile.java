/*
 * Holds one partner transaction as a mutable bean: a batch, an optional subscription, an amount, a
 * creation time, an admin string and an account id, each with a plain getter and setter. Instances
 * are built empty, filled through the six-argument constructor, or made through the single-string
 * constructor, which sets only the batch.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Example;

import java.util.Date;

@Example
public class PartnerTransactionProfile {

    /**
     * Only batch is set here; amount stays 0.0, created keeps the construction time from its field
     * initialiser, and the other references stay null.
     */
    public PartnerTransactionProfile(String s) {
        batch = new PartnerBatchProfile("");
    }

    @Override
    public String toString() {
        return "PartnerTransactionProfile{" +
                "batch=" + batch +
                ", amount=" + amount +
                ", created=" + created +
                ", admin='" + admin + '\'' +
                ", accountId=" + accountId +
                '}';
    }

    private PartnerBatchProfile batch;

    private double amount;

    /**
     * The initialiser runs before any constructor body, so the no-argument constructor gets the
     * current time, while the six-argument one overwrites it with its argument, which may be null.
     */
    private Date created = new Date();

    private String admin;

    private PartnerAccountId accountId;

    private PartnerSubscriptionProfile subscription;



    public PartnerTransactionProfile(PartnerBatchProfile batch,
                                     PartnerSubscriptionProfile subscription,
                                     double amount,
                                     Date created,
                                     String admin,
                                     PartnerAccountId accountId) {
        this.batch = batch;
        this.subscription = subscription;
        this.amount = amount;
        this.created = created;
        this.admin = admin;
        this.accountId = accountId;
    }

    public PartnerTransactionProfile() {
    }

    public PartnerAccountId getAccountId() {
        return accountId;
    }

    public String getAdmin() {
        return admin;
    }

    public double getAmount() {
        return amount;
    }

    public PartnerBatchProfile getBatch() {
        return batch;
    }

    public Date getCreated() {
        return created;
    }

    public PartnerSubscriptionProfile getSubscription() {
        return subscription;
    }

    public void setAccountId(PartnerAccountId accountId) {
        this.accountId = accountId;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBatch(PartnerBatchProfile batch) {
        this.batch = batch;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setSubscription(PartnerSubscriptionProfile subscription) {
        this.subscription = subscription;
    }
}
