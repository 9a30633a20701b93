/*
 * Records one job run with a numeric id, a start date and a finish date, all nullable; the
 * no-argument constructor leaves all three null, and toString prints them in that order.
 */
package com.fenlerel.connect.common.beans;

import java.util.Date;

public class SubscriptionAccountJob {

    public SubscriptionAccountJob() {
    }

    @Override
    public String toString() {
        return "SubscriptionAccountJob{" +
                "id=" + id +
                ", started=" + started +
                ", finished=" + finished +
                '}';
    }

    private Long id;
    private Date started;
    /**
     * Nothing here checks that finished is not before started.
     */
    private Date finished;

    public SubscriptionAccountJob(Long id, Date started, Date finished) {
        this.id = id;
        this.started = started;
        this.finished = finished;
    }

    public Date getFinished() {
        return finished;
    }

    public Long getId() {
        return id;
    }

    public Date getStarted() {
        return started;
    }

    public void setFinished(Date finished) {
        this.finished = finished;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStarted(Date started) {
        this.started = started;
    }
}
