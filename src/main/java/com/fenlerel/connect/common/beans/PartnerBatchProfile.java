/*
 * Holds the state of one subscription key batch: the number of keys in the batch and how many were
 * generated, consumed and converted, plus the price, product, plan and billing period, and links
 * to a reseller profile and a partner account id. Each field carries a @Description text and an
 * @Example sample, given either as literal text or as a builder class. Three constructors fill it:
 * an empty one for setter-based population, a marker one with sample values, and a full one for
 * the data fields. The setters for disabled, numActivationsPerKey and reservationExpiration return
 * this, so they can be chained after the full constructor, which does not set those three fields.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.util.Date;
import java.util.UUID;

@Description("Descriptor of a subscription batch and corresponding partner data.")
public class PartnerBatchProfile {

    @Description("The maximum number of activations allowed for a single subscription key in the batch")
    @Example("1")
    private int numActivationsPerKey;

    @Description("If true the batch cannot be used to generate subscription keys")
    @Example("false")
    private boolean disabled;

    @Description("Time in milliseconds until subscription key reservation expires")
    @Example("3600000")
    private long reservationExpiration;

    @Description("Unique identifier of the batch")
    @Example(builder = Example.UUIDBuilder.class)
    private String id;

    @Description("The total number of subscription keys in the batch")
    @Example("100")
    private int count;

    @Description("The number of subscription keys that have been generated for this batch")
    @Example("100")
    private int generated;

    @Description("The number of subscription keys that have been consumed from this batch")
    @Example("42")
    private int consumed;

    @Description("The price of a single subscription key in the batch")
    @Example("10.0")
    private double price;

    @Description("The product that the subscription keys in the batch are for")
    @Example("OFFICESUITE_NOW")
    private String product;

    @Description("The pricing plan of the subscription keys in the batch")
    @Example("personal")
    private String plan;

    @Description("Billing period of the subscription keys in the batch")
    private BillingPeriod period;

    @Description("Name of the batch")
    @Example("batch123")
    private String name;

    @Description("Timestamp of when the batch was created")
    @Example(builder = Example.DateBuilder.class)
    private Date created;

    @Description("The number of subscription keys that have been converted to subscriptions from this batch")
    @Example("24")
    private int converted;

    @Description("Billing period delta; number of months, or years")
    @Example("4")
    private int periodDelta;

    @Description("Partner reseller profile associated with the batch")
    private PartnerResellerProfile reseller;

    @Description("Partner account id associated with the batch")
    private PartnerAccountId account;

    public PartnerBatchProfile() {
    }

    public PartnerAccountId getAccount() {
        return account;
    }

    public int getConsumed() {
        return consumed;
    }

    public int getConverted() {
        return converted;
    }

    public int getCount() {
        return count;
    }

    public Date getCreated() {
        return created;
    }

    public int getGenerated() {
        return generated;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNumActivationsPerKey() {
        return numActivationsPerKey;
    }

    public BillingPeriod getPeriod() {
        return period;
    }

    public int getPeriodDelta() {
        return periodDelta;
    }

    public String getPlan() {
        return plan;
    }

    public double getPrice() {
        return price;
    }

    public String getProduct() {
        return product;
    }

    public PartnerResellerProfile getReseller() {
        return reseller;
    }

    public long getReservationExpiration() {
        return reservationExpiration;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setAccount(PartnerAccountId account) {
        this.account = account;
    }

    public void setConsumed(int consumed) {
        this.consumed = consumed;
    }

    public void setConverted(int converted) {
        this.converted = converted;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    /**
     * Returns this so calls can be chained, as in new
     * PartnerBatchProfile(...).setDisabled(false).setNumActivationsPerKey(1).
     */
    public PartnerBatchProfile setDisabled(boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    public void setGenerated(int generated) {
        this.generated = generated;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns this for chaining, in the same way as setDisabled and setReservationExpiration.
     */
    public PartnerBatchProfile setNumActivationsPerKey(int numActivationsPerKey) {
        this.numActivationsPerKey = numActivationsPerKey;
        return this;
    }

    public void setPeriod(BillingPeriod period) {
        this.period = period;
    }

    public void setPeriodDelta(int periodDelta) {
        this.periodDelta = periodDelta;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setReseller(PartnerResellerProfile reseller) {
        this.reseller = reseller;
    }

    public PartnerBatchProfile setReservationExpiration(long reservationExpiration) {
        this.reservationExpiration = reservationExpiration;
        return this;
    }

    @Override
    public String toString() {
        // Lists every field except disabled. Reseller and account are printed through their own
        // toString, and null references are printed as the text null.
        return "PartnerBatchProfile{"
                + "id='" + id + '\''
                + ", name='" + name + '\''
                + ", count=" + count
                + ", generated=" + generated
                + ", consumed=" + consumed
                + ", converted=" + converted
                + ", price=" + price
                + ", product='" + product + '\''
                + ", plan='" + plan + '\''
                + ", period=" + period
                + ", periodDelta=" + periodDelta
                + ", reseller=" + reseller
                + ", account=" + account
                + ", numActivationsPerKey=" + numActivationsPerKey
                + ", reservationExpiration=" + reservationExpiration
                + ", created=" + created
                + '}';
    }

    /**
     * Creates an instance filled with sample values.
     */
    public PartnerBatchProfile(String marker) {
        // The marker argument is never read; it only selects this overload. Each call draws a new
        // random UUID for id. Name, created, converted, periodDelta, reseller, account and the
        // three chainable fields stay at null, 0 or false.
        id = UUID.randomUUID().toString();
        count = 100;
        generated = 100;
        // These values match the @Example numbers: 100 keys, all 100 generated and 42 consumed,
        // which leaves 58 generated keys not yet consumed.
        consumed = 42;
        price = 10.0;
        product = "OFICESUITE_NOW";
        plan = "personal";
        period = BillingPeriod.montly;
    }

    public PartnerBatchProfile(
            String id,
            String name,
            Date created,
            int count,
            int generated,
            int consumed,
            int converted,
            double price,
            String product,
            String plan,
            BillingPeriod period,
            int periodDelta,
            PartnerResellerProfile reseller,
            PartnerAccountId account
    ) {
        // Assigns the fourteen arguments one to one, with no validation. The Date and object
        // arguments are stored as the same references, so later changes to the caller's Date
        // object are visible here.
        this.id = id;
        this.name = name;
        this.created = created;
        this.count = count;
        this.generated = generated;
        this.consumed = consumed;
        this.converted = converted;
        this.price = price;
        this.product = product;
        this.plan = plan;
        this.period = period;
        this.periodDelta = periodDelta;
        this.reseller = reseller;
        this.account = account;
    }

}
