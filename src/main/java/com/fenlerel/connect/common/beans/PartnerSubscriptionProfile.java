/*
 * Holds one partner subscription as a mutable bean whose getters and setters store and return each
 * value unchanged, with no validation or cross-field checks. The Description and Example
 * annotations attach text to each field, plus a sample value or a builder class that supplies one.
 * Primitive fields (id, numUsers, pricePerSeat, priceTotal) read as zero until set, while the
 * object fields, including currentPricePerSeat, read as null.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.util.Date;
import java.util.Map;

public class PartnerSubscriptionProfile {

	@Description("Partner account id associated with the subscription")
	private PartnerAccountId account;

	@Description("Timestamp of subscription creation")
	@Example(builder = Example.DateBuilder.class)
	private Date created;

	/**
	 * Boxed Float, so null means no current price was set, unlike pricePerSeat, which is a
	 * primitive double and reads 0.0 when unset.
	 */
	@Description("The current price per seat for the subscription.\n" +
			"This value is used to calculate the total price of the subscription.\n" +
			"It can be different from the pricePerSeat if the subscription has been updated.\n")
	@Example("10.0")
	private Float currentPricePerSeat;

	@Description("Timestamp of subscription expiration")
	@Example(builder = Example.DateBuilder.class)
	private Date expires;

	@Description("Subscription id")
	@Example(builder = Example.LargeLong.class)
	private long id;

	@Description("The master account id associated with the subscription")
	@Example(builder = Example.UUIDBuilder.class)
	private String master;

	@Description("Additional fields for the subscription")
	@Example(value = "{company_name:Business_OneOff001}")
	private Map<String, String> metadata;

	@Description("The number of users associated with the subscription")
	@Example(value = "1")
	private int numUsers;

	@Description("Billing period of the subscription")
	private BillingPeriod period;

	@Description("The pricing plan of the subscription")
	@Example(value = "personal")
	private String plan;

	@Description("The price per seat for the subscription.")
	@Example("10.0")
	private double pricePerSeat;

	/**
	 * Stored as given; nothing in this class computes it from pricePerSeat or numUsers, so a
	 * caller changing either must set this too.
	 */
	@Description("The total price of the subscription")
	@Example("10.0")
	private double priceTotal;

	@Description("The product that the subscription is for")
	@Example(value = "OFFICESUITE_NOW")
	private String product;

	@Description("Partner reseller id associated with the subscription")
	private PartnerResellerId reseller;

	public PartnerSubscriptionProfile() {
	}

	public PartnerAccountId getAccount() {
		return account;
	}

	public Date getCreated() {
		return created;
	}

	public Float getCurrentPricePerSeat() {
		return currentPricePerSeat;
	}

	public Date getExpires() {
		return expires;
	}

	public long getId() {
		return id;
	}

	public String getMaster() {
		return master;
	}

	/**
	 * Returns the stored map itself, so changes made through the result are seen by this object.
	 */
	public Map<String, String> getMetadata() {
		return metadata;
	}

	public int getNumUsers() {
		return numUsers;
	}

	public BillingPeriod getPeriod() {
		return period;
	}

	public String getPlan() {
		return plan;
	}

	public double getPricePerSeat() {
		return pricePerSeat;
	}

	public double getPriceTotal() {
		return priceTotal;
	}

	public String getProduct() {
		return product;
	}

	public PartnerResellerId getReseller() {
		return reseller;
	}

	public void setAccount(PartnerAccountId account) {
		this.account = account;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * A null argument clears the current price back to its unset state.
	 */
	public void setCurrentPricePerSeat(Float currentPricePerSeat) {
		this.currentPricePerSeat = currentPricePerSeat;
	}

	public void setExpires(Date expires) {
		this.expires = expires;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	/**
	 * Keeps the caller's map reference rather than a copy, and accepts null.
	 */
	public void setMetadata(Map<String, String> metadata) {
		this.metadata = metadata;
	}

	public void setNumUsers(int numUsers) {
		this.numUsers = numUsers;
	}

	public void setPeriod(BillingPeriod period) {
		this.period = period;
	}

	public void setPlan(String plan) {
		this.plan = plan;
	}

	public void setPricePerSeat(double pricePerSeat) {
		this.pricePerSeat = pricePerSeat;
	}

	public void setPriceTotal(double priceTotal) {
		this.priceTotal = priceTotal;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setReseller(PartnerResellerId reseller) {
		this.reseller = reseller;
	}

	/**
	 * Ignores its argument and leaves every field at its default, giving the same state as the
	 * no-arg constructor.
	 */
	public PartnerSubscriptionProfile(String s) {
	}
}
