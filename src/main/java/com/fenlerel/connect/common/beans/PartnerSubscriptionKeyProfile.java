/*
 * Describes one subscription key as seen by a partner: its key string, the activation limit and
 * counts, the reservation time left, the activation date, and lists of recent conversions and
 * activations held as PartnerSubInfo records. The limit and counts are boxed Integers, so each can
 * be null as well as a number. The full constructor sets everything except activations, which
 * keeps its empty initial list. reservationExpiration can also be set in a chain through its
 * setter, which returns this.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PartnerSubscriptionKeyProfile {

    @Description("subscription key id")
    @Example("ABCD-EFGH")
    private String key;

    @Description("The maximum number of times the subscription key can be activated")
    @Example("100")
    private Integer activationsMax;

    @Description("The number of times the subscription key has been activated;\n" +
            "-1 if the partner does not have access\n")
    @Example("42")
    private Integer activationsCount;

    @Description("The number of times the subscription key has been converted to a subscription;\n" +
            "-1 if the partner does not have access\n")
    @Example("24")
    private Integer conversionsCount;

    @Description("Time in milliseconds until the subscription key reservation expires")
    @Example("3600000")
    private long reservationExpiration;

    @Description("Timestamp of when the subscription key was activated; null if it is not")
    @Example(builder = Example.DateBuilder.class)
    private Date activationDate;

    @Description("The last few subscriptions that were converted from this subscription key")
    private List<PartnerSubInfo> conversions = new ArrayList<>();

    @Description("The last few activations of this subscription key")
    private List<PartnerSubInfo> activations = new ArrayList<>();

    public PartnerSubscriptionKeyProfile() {
    }

    public Date getActivationDate() {
        return activationDate;
    }

    public List<PartnerSubInfo> getActivations() {
        return activations;
    }

    public Integer getActivationsCount() {
        return activationsCount;
    }

    public Integer getActivationsMax() {
        return activationsMax;
    }

    public List<PartnerSubInfo> getConversions() {
        return conversions;
    }

    public Integer getConversionsCount() {
        return conversionsCount;
    }

    public String getKey() {
        return key;
    }

    public long getReservationExpiration() {
        return reservationExpiration;
    }

    public void setActivationDate(Date activationDate) {
        this.activationDate = activationDate;
    }

    public void setActivations(List<PartnerSubInfo> activations) {
        this.activations = activations;
    }

    public void setActivationsCount(Integer activationsCount) {
        this.activationsCount = activationsCount;
    }

    public void setActivationsMax(Integer activationsMax) {
        this.activationsMax = activationsMax;
    }

    public void setConversions(List<PartnerSubInfo> conversions) {
        this.conversions = conversions;
    }

    public void setConversionsCount(Integer conversionsCount) {
        this.conversionsCount = conversionsCount;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns this so the call can follow construction in one expression, as in new
     * PartnerSubscriptionKeyProfile().setReservationExpiration(3600000).
     */
    public PartnerSubscriptionKeyProfile setReservationExpiration(long reservationExpiration) {
        this.reservationExpiration = reservationExpiration;
        return this;
    }

    @Override
    public String toString() {
        // Prints the sizes of the two lists rather than their elements, for example conversions=2
        // for the sample instance, and null when a list was set to null.
        return "PartnerSubscriptionKeyProfile{" +
                "activationDate=" + activationDate +
                ", key='" + key + '\'' +
                ", activationsMax=" + activationsMax +
                ", activationsCount=" + activationsCount +
                ", conversionsCount=" + conversionsCount +
                ", reservationExpiration=" + reservationExpiration +
                ", conversions=" + (conversions == null ? null : Integer.valueOf(conversions.size())) +
                ", activations=" + (activations == null ? null : Integer.valueOf(activations.size())) +
                '}';
    }

    /**
     * Creates an instance filled with sample values.
     */
    public PartnerSubscriptionKeyProfile(String marker) {
        // Arrays.asList returns fixed-size lists backed by their arrays, so add or remove on these
        // sample lists throws UnsupportedOperationException, while set works. The marker is
        // ignored, and all other fields stay null or 0.
        this.conversions = Arrays.asList(new PartnerSubInfo(), new PartnerSubInfo());
        this.activations = Arrays.asList(new PartnerSubInfo(), new PartnerSubInfo());
    }

    public PartnerSubscriptionKeyProfile(
            String key,
            Integer activationsMax,
            Integer activationsCount,
            Integer conversionsCount,
            long reservationExpiration,
            Date activationDate,
            List<PartnerSubInfo> conversions
    ) {
        // Stores the given conversions list itself, without copying it. Activations is not a
        // parameter, so it keeps the empty ArrayList from its initializer.
        this.key = key;
        this.activationsMax = activationsMax;
        this.activationsCount = activationsCount;
        this.conversionsCount = conversionsCount;
        this.reservationExpiration = reservationExpiration;
        this.activationDate = activationDate;
        this.conversions = conversions;
    }

}
