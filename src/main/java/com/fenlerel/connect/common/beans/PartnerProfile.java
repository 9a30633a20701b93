/*
 * Describes a partner account: its id, name, creation time, master account name and email, balance
 * and currency. It also holds three maps, for free-form metadata, per-product plan pricing and
 * boolean access flags. Products nest two levels deep: a product name maps to a ProductProfile,
 * whose plans map a plan id to a PlanProfile, which maps each BillingPeriod to a price and marks
 * the plan as key or manual. Getters return the stored maps themselves and setters store the given
 * reference, so changes made through either side affect this object directly.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Descriptor of a Connect partner.
 */
public class PartnerProfile {

    @Description("Partner id")
    @Example(builder = Example.LargeLong.class)
    private long id;

    @Description("Partner name")
    @Example("Partner 1")
    private String name;

    @Description("Timestamp of when the partner account was created")
    @Example(builder = Example.DateBuilder.class)
    private Date created;

    @Description("The name of the master account associated with the partner")
    @Example("Master Of Partners")
    private String masterName;

    @Description("The email address of the master account associated with the partner")
    @Example(builder = Example.EmailBuilder.class)
    private String masterEmail;

    @Description("The balance of the partner account")
    @Example("100.0")
    private double balance;

    @Description("The currency code in ISO 4217 of the partner account")
    @Example("USD")
    private String currency;

    @Description("Additional fields for the partner")
    @Example("{address:address, vat:vat, country:country}")
    private Map<String, String> meta = new HashMap<>();

    @Description("Partner products")
    private Map<String, ProductProfile> products = new HashMap<>();

    @Description("Access rights for the partner")
    @Example("{activatedKeysCount:false}")
    private Map<String, Boolean> access;

    public PartnerProfile() {
        access = new HashMap<>();
    }

    public Map<String, Boolean> getAccess() {
        return access;
    }

    public double getBalance() {
        return balance;
    }

    public Date getCreated() {
        return created;
    }

    public String getCurrency() {
        return currency;
    }

    public long getId() {
        return id;
    }

    public String getMasterEmail() {
        return masterEmail;
    }

    public String getMasterName() {
        return masterName;
    }

    public Map<String, String> getMeta() {
        return meta;
    }

    public String getName() {
        return name;
    }

    public Map<String, ProductProfile> getProducts() {
        return products;
    }

    public void setAccess(Map<String, Boolean> access) {
        this.access = access;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMasterEmail(String masterEmail) {
        this.masterEmail = masterEmail;
    }

    public void setMasterName(String masterName) {
        this.masterName = masterName;
    }

    public void setMeta(Map<String, String> meta) {
        this.meta = meta;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProducts(Map<String, ProductProfile> products) {
        this.products = products;
    }

    @Override
    public String toString() {
        // Prints every field except currency. The nested maps are rendered through their own
        // toString, and for a HashMap the entry order is unspecified.
        return "PartnerProfile{"
                + "id=" + id
                + ", name='" + name + '\''
                + ", created=" + created
                + ", masterName='" + masterName + '\''
                + ", masterEmail='" + masterEmail + '\''
                + ", balance=" + balance
                + ", meta=" + meta
                + ", products=" + products
                + ", access=" + access
                + '}';
    }

    /**
     * Creates an instance filled with sample values.
     */
    public PartnerProfile(String marker) {
        // The marker argument is ignored; it only tells this overload apart from the no-argument
        // one.
        access = new HashMap<>();
        // Scales Math.random(), which lies in [0, 1), by Long.MAX_VALUE and truncates the result,
        // giving a random non-negative sample id.
        id = (long) (Math.random() * 9223372036854775807L);
        name = "Partner 1";
        created = new Date();
        masterName = "Master Of Partners";
        masterEmail = "master@partner.com";
        balance = 100;
        // These three placeholder entries match the @Example text for meta. Currency stays null
        // and products stays empty.
        meta.put("address", "address");
        meta.put("vat", "vat");
        meta.put("country", "country");
    }

    public PartnerProfile(
            long id,
            String name,
            Date created,
            String masterName,
            String masterEmail,
            double balance,
            Map<String, String> meta,
            Map<String, Boolean> access
    ) {
        // Takes no currency or products, so currency stays null and products keeps the empty map
        // from its initializer.
        this.id = id;
        this.name = name;
        this.created = created;
        this.masterName = masterName;
        this.masterEmail = masterEmail;
        this.balance = balance;
        this.meta = meta;
        this.access = access;
    }

    /**
     * Contains descriptions of pricing plans
     */
    @Description("Contains descriptions of pricing plans")
    public static class ProductProfile {
        /**
         * Keyed by pricing plan id. The no-argument constructor starts it as an empty map.
         */
        @Description("Map of pricing plan id to PlanProfile")
        private Map<String, PlanProfile> plans;

        public ProductProfile() {
            this.plans = new HashMap<>();
        }

        public Map<String, PlanProfile> getPlans() {
            return plans;
        }

        public void setPlans(Map<String, PlanProfile> plans) {
            this.plans = plans;
        }

        @Override
        public String toString() {
            // Delegates to the map, so the output is just its entries, for example
            // {personal=PlanProfile{...}}. If setPlans stored null, this call throws
            // NullPointerException.
            return plans.toString();
        }
    }

    /**
     * Describes pricing plan and prices
     */
    @Description("Describes pricing plan and prices")
    public static class PlanProfile {
        @Description("Type of the pricing plan - key or manual.\n" +
                "Manual plans are used only to create subscriptions.\n" +
                "Key plans can be used to create subscription key batches\n")
        private PlanProfileType type;

        @Description("Map - billing period to price")
        private Map<BillingPeriod, Double> prices;

        public PlanProfile() {
            this.prices = new HashMap<>();
        }

        public Map<BillingPeriod, Double> getPrices() {
            return prices;
        }

        public PlanProfileType getType() {
            return type;
        }

        public void setPrices(Map<BillingPeriod, Double> prices) {
            this.prices = prices;
        }

        public void setType(PlanProfileType type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "PlanProfile{" +
                    "type=" + type +
                    ", prices=" + prices +
                    '}';
        }
    }

    /**
     * The constant names are lower case, so name() and toString() return exactly key and manual.
     */
    public enum PlanProfileType {
        key,
        manual
    }
}
