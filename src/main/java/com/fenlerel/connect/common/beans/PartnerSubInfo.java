/*
 * Records one subscription that came from a subscription key: the account id and alias, the
 * subscription id, and dates for conversion, conversion from activation, expiry and disabling.
 * PartnerSubscriptionKeyProfile keeps lists of these records for a key's recent conversions and
 * activations. The five-argument constructor fills the identity fields and conversion dates. The
 * seven-argument constructor calls it and then adds expires and disabled.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.util.Date;

/**
 * Used to track conversions and activations of subscription keys.
 */
public class PartnerSubInfo {

    @Description("Account id")
    @Example(builder = Example.UUIDBuilder.class)
    private String accountId;

    @Description("Account alias")
    @Example(builder = Example.EmailBuilder.class)
    private String accountAlias;

    @Description("Subscription id")
    @Example(builder = Example.LargeLong.class)
    private long subscriptionId;

    @Description("Date of subscription creation")
    @Example(builder = Example.DateBuilder.class)
    private Date converted;

    @Description("Date of creating subscription conversion from activation")
    @Example(builder = Example.DateBuilder.class)
    private Date convertedFromActivation;

    @Description("Date of subscription expiration")
    @Example(builder = Example.DateBuilder.class)
    private Date expires;

    @Description("Date when the subscription was disabled")
    @Example(builder = Example.DateBuilder.class)
    private Date disabled;

    public String getAccountAlias() {
        return accountAlias;
    }

    public String getAccountId() {
        return accountId;
    }

    public Date getConverted() {
        return converted;
    }

    public Date getConvertedFromActivation() {
        return convertedFromActivation;
    }

    public Date getDisabled() {
        return disabled;
    }

    public Date getExpires() {
        return expires;
    }

    public long getSubscriptionId() {
        return subscriptionId;
    }

    public void setAccountAlias(String accountAlias) {
        this.accountAlias = accountAlias;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setConverted(Date converted) {
        this.converted = converted;
    }

    public void setConvertedFromActivation(Date convertedFromActivation) {
        this.convertedFromActivation = convertedFromActivation;
    }

    public void setDisabled(Date disabled) {
        this.disabled = disabled;
    }

    public void setExpires(Date expires) {
        this.expires = expires;
    }

    public void setSubscriptionId(long subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    /**
     * Leaves every reference field null and subscriptionId at 0. The sample
     * PartnerSubscriptionKeyProfile fills its lists with instances like this.
     */
    public PartnerSubInfo() {
    }

    @Override
    public String toString() {
        // Prints all seven fields. A null Date prints as the text null, and a set one in
        // Date.toString form.
        return "PartnerSubInfo{" +
                "accountId='" + accountId + '\'' +
                ", accountAlias='" + accountAlias + '\'' +
                ", subscriptionId=" + subscriptionId +
                ", converted=" + converted +
                ", convertedFromActivation=" + convertedFromActivation +
                ", expires=" + expires +
                ", disabled=" + disabled +
                '}';
    }

    public PartnerSubInfo(
            String accountId,
            String accountAlias,
            long subscriptionId,
            Date converted,
            Date convertedFromActivation
    ) {
        this.accountId = accountId;
        this.accountAlias = accountAlias;
        this.subscriptionId = subscriptionId;
        this.converted = converted;
        this.convertedFromActivation = convertedFromActivation;
    }

    public PartnerSubInfo(
            String accountId,
            String accountAlias,
            long subscriptionId,
            Date converted,
            Date convertedFromActivation,
            Date expires,
            Date disabled
    ) {
        // This call must be the first statement, so the shorter constructor sets the five shared
        // fields before expires and disabled are assigned.
        this(accountId, accountAlias, subscriptionId, converted, convertedFromActivation);
        this.expires = expires;
        this.disabled = disabled;
    }

}
