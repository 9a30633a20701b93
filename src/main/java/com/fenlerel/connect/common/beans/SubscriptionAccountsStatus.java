/*
 * Aggregates per-account results of a subscription batch: a list of status entries, a list of
 * still-pending account strings, and start, update and finish dates. loadAdded and loadErrors each
 * walk statuses once and split it by status type, so a caller can read successes and failures
 * without inspecting the entries itself.
 */
package com.fenlerel.connect.common.beans;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SubscriptionAccountsStatus {

    public SubscriptionAccountsStatus() {
    }

    /**
     * Collects the account string, not accountId, of each entry whose type is added, keeping list
     * order; with the single-string constructor it returns the accounts of the first two entries.
     */
    public List<String> loadAdded() {
        List<String> added = new ArrayList<>();
        for (SubscriptionAccountStatus status : statuses) {
            if (status.getStatusType() == SubscriptionAccountStatus.StatusType.added)
                added.add(status.getAccount());
        }
        return added;
    }

    /**
     * Collects the type of each entry whose type is not added, duplicates included, and a null
     * type also lands here. From the single-string constructor it returns alreadyPartOfThisSub,
     * alreadyPartOfOtherSub and tooManyAccounts, in that order.
     */
    public List<SubscriptionAccountStatus.StatusType> loadErrors() {
        List<SubscriptionAccountStatus.StatusType> errors = new ArrayList<>();
        for (SubscriptionAccountStatus status : statuses) {
            SubscriptionAccountStatus.StatusType statusType = status.getStatusType();
            if (statusType != SubscriptionAccountStatus.StatusType.added)
                errors.add(statusType);
        }
        return errors;
    }

    /**
     * Both load methods iterate this list, so storing null through setStatuses makes them throw
     * NullPointerException.
     */
    private List<SubscriptionAccountStatus> statuses = new ArrayList<>();
    private List<String> pending = new ArrayList<>();
    private Date started;
    private Date updated;
    private Date finished;

    // sample data
    public SubscriptionAccountsStatus(String s) {
        // finished stays null here, and each entry gets a random UUID as its accountId.
        started = new Date();
        updated = new Date();
        statuses.add(new SubscriptionAccountStatus(UUID.randomUUID().toString(), "user1@mail.example", "user1",
                SubscriptionAccountStatus.StatusType.added));
        statuses.add(new SubscriptionAccountStatus(UUID.randomUUID().toString(), "user2@mail.example", "user2",
                SubscriptionAccountStatus.StatusType.added));
        statuses.add(new SubscriptionAccountStatus(UUID.randomUUID().toString(), "user3@mail.example", "user3",
                SubscriptionAccountStatus.StatusType.alreadyPartOfThisSub));
        statuses.add(new SubscriptionAccountStatus(UUID.randomUUID().toString(), "user4@mail.example", "user4",
                SubscriptionAccountStatus.StatusType.alreadyPartOfOtherSub));
        statuses.add(new SubscriptionAccountStatus(UUID.randomUUID().toString(), "user5@mail.example", "user5",
                SubscriptionAccountStatus.StatusType.tooManyAccounts));
        pending.add("user6@mail.example");
        pending.add("user7@mail.example");
    }

    public SubscriptionAccountsStatus(Date started,
                                      Date updated,
                                      Date finished) {
        this.started = started;
        this.updated = updated;
        this.finished = finished;
    }

    public Date getFinished() {
        return finished;
    }

    public List<String> getPending() {
        return pending;
    }

    public Date getStarted() {
        return started;
    }

    public List<SubscriptionAccountStatus> getStatuses() {
        return statuses;
    }

    public void setFinished(Date finished) {
        this.finished = finished;
    }

    public void setPending(List<String> failed) {
        this.pending = failed;
    }

    public void setStarted(Date started) {
        this.started = started;
    }

    public void setStatuses(List<SubscriptionAccountStatus> statuses) {
        this.statuses = statuses;
    }
}
