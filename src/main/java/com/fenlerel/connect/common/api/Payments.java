/*
 * Declares a remote payments and feature-lookup API as an annotated Java interface, together with
 * the data classes its operations take and return. Clients send PaymentIn objects through
 * savePayment or savePayments and receive SavePaymentResult statuses. Feature queries return a
 * FeaturesResult directly, or grouped inside BulkFeatureResult and ExtendedFeaturesResult, and
 * each FeaturesResult can carry ExpiringSubscription and ExpiredSubscription entries that in turn
 * hold Benefits. The Const strings are joined into the operations' @Description texts, and
 * Categories supplies the category names used in @SwaggerOp. The nested types share no mutable
 * state; ExpiredSubscription.wrap and ValidPayment.fromFeaturesResultStatus are the conversions
 * between them.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenlerel.connect.common.beans.CanOfferPricingPlansRequest;
import com.fenlerel.connect.common.beans.CanOfferPricingPlansResponse;
import com.fenlerel.connect.common.beans.ConsumableType;
import com.fenlerel.connect.common.beans.DeviceType;
import com.fenlerel.connect.common.beans.ExtendedFeaturesRequest;
import com.fenlerel.connect.common.beans.MicrosoftSubscriptionId;
import com.fenlerel.connect.common.beans.MicrosoftUpgradeResponse;
import com.fenlerel.connect.common.beans.PricingPlanConfigs;
import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Blockable;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.ResultBuilder;
import com.fenlerel.connect.common.io.Server;
import com.fenlerel.connect.common.io.Zip;
import com.fenlerel.connect.common.swagger.SwaggerOp;
import com.fenlerel.connect.common.util.SizeUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Members declared inside an interface are implicitly public, and nested classes are implicitly
 * static, so each data class below can be created without any Payments instance. The abstract
 * methods near the end are the operations, and the nested classes are their parameter and result
 * types. Annotations placed here sit on the whole interface, while the method-level annotations
 * differ per operation.
 */
@Path("payments")
@Server(resource = "/api", value = Server.Type.connect)
@SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.no)
public interface Payments {

    interface Const {
        /**
         * Shared prefix placed at the start of base_get_features_description and
         * features_no_occupy_slot_description, so every feature-lookup description opens with the
         * same sentence about the product parameter.
         */
        String unused_product_description = "Param <i>product</i> is unused.<br/>";
        /**
         * Included in base_get_features_description but not in
         * features_no_occupy_slot_description. That difference is the only textual difference
         * between the descriptions of the slot-occupying feature commands and the in-app command.
         */
        String occupy_slot_description = "Check if the caller device (<i>pushtkn</i> header) is allowed to get a free device slot in any active subscription.<br/>\n" +
                "Error <i>tooManyDevices</i> is returned, if slots are occupied. If not, the caller device will occupy one free slot.<br/>\n";
        /**
         * Refers to features_yes_and_links_description, which is declared on a later line. Java
         * allows this forward use when the name is qualified, as in
         * Const.features_yes_and_links_description. Because both strings are constant expressions,
         * the joined value is complete rather than containing "null" for the later field.
         */
        String features_no_occupy_slot_description = unused_product_description +
                "Device will not check for available slots and will not occupy any.<br/>" +
                Const.features_yes_and_links_description;
        /**
         * Common tail appended by both base_get_features_description and
         * features_no_occupy_slot_description. Editing it changes the text of every feature-lookup
         * operation at once.
         */
        String features_yes_and_links_description = "All lists or maps of features contains only the features with value 'yes', " +
                "<a href='https://tracker.example/browse/MSC-4814'>more info</a>.<br/>\n" +
                "<a href='https://tracker.example/wiki/spaces/MSC/pages/35586608/Multiple+subscriptions+per+account'>Docs in confluence</a>\n";
        /**
         * Joined with save_payment_return_description to form save_payment_description.
         * save-payment uses that text on its own, and save-payments wraps it between its own
         * lines.
         */
        String base_save_payment_description = "Saves information for payment purchased from the client application.<br/>\n" +
                "Supports various payment providers like Google Play, Apple App Store, PayPal, Microsoft Store etc.\n" +
                "This method should be called right after payment provider's purchase is performed.<br/>\n" +
                "The new subscription's master will be the logged-in account.<br/>\n" +
                "Expiration date will correspond to the payment expiration date.<br/>\n" +
                "Creates MS Connect subscription responsible for the free/premium status of the client app.<br/>\n" +
                "In case subscription already exists for this payment based on unique subscription identifier,\n" +
                "MS Connect will extends the current subscription, updating its validity or so.<br/>\n" +
                "If save-payment was already called for this payment, status message will be returned, saying that\n" +
                "payment already exists for this or another user, depending on who is the caller.<br/>\n";
        String save_payment_return_description = "Returns if the payment is valid and linked successfully to the user, or already exists for this or another user.<br/>";
        /**
         * Concatenation order here sets the reading order of the generated text: the
         * unused-parameter note first, then the slot rule, then the features tail.
         */
        String base_get_features_description = unused_product_description + occupy_slot_description + features_yes_and_links_description;
        /**
         * Single source for the save-payment text, so the save-payment and save-payments
         * descriptions cannot drift apart.
         */
        String save_payment_description = base_save_payment_description + save_payment_return_description;
    }

    class Categories {
        public static final String Save = "Save";
        public static final String GetFeatures = "GetFeatures";
        public static final String MicrosoftUpgrade = "MicrosoftUpgrade";
        public static final String Info = "Info";
        public static final String Settings = "Settings";
    }

    @Description("Payment")
    class PaymentBase {
        public static final String SAMPLE_ID = "1234567890";

        @Description("Payment unique ID")
        @Example("payment.id.123")
        private String id;

        @Description("Product. Unused field")
        @Example("OFFICE_SUITE")
        private String product;

        @Description("Start validity of the payment")
        @Example(builder = Example.DateBuilder.class)
        private Date validFrom;

        @Description("End validity of the payment")
        @Example(builder = Example.DateBuilder.class)
        private Date validTo;

        @Description("Origin ID")
        @Example("PLAY_IAP_ACTIVATION")
        private String origin;

        @Description("In-app item ID")
        @Example("inapp.item.id.1")
        private String inAppItemId;

        /**
         * Free-form key/value data whose keys depend on the payment origin. It may be null when
         * built with the no-argument constructor, and it is not copied on set or get.
         */
        @Description("Payment payload")
        @Example("{origin-specific-key:value}")
        private Map<String, String> payload;

        /**
         * Boxed Boolean, so null means the flag was never given. The seven-argument constructor
         * does not set it, so it stays null unless setTrial or the PaymentIn copy constructor
         * assigns it.
         */
        @Description("Flag indicating that payment is in trial")
        @Example("false")
        private Boolean trial;

        /**
         * Leaves every field null; callers fill the object through the setters.
         */
        public PaymentBase() {
        }

        /**
         * The parameter order puts inAppItemId before payload, while the body assigns payload
         * first; argument positions, not assignment order, decide which value lands where. The map
         * and dates are kept as the same references the caller passed in.
         */
        public PaymentBase(String id, String product, Date validFrom, Date validTo, String origin, String inAppItemId, Map<String, String> payload) {
            this.id = id;
            this.product = product;
            this.validFrom = validFrom;
            this.validTo = validTo;
            this.origin = origin;
            this.payload = payload;
            this.inAppItemId = inAppItemId;
        }

        /**
         * The String argument is ignored. Each field gets a fixed value, except id, which is a new
         * random UUID, and the dates, which are taken from the clock. validTo is 30 days after the
         * moment of construction, that is 30 × 86,400,000 = 2,592,000,000 ms. The two
         * currentTimeMillis calls are separate, so the gap can exceed that by a few milliseconds.
         * trial stays null.
         */
        public PaymentBase(String fortests) {
            id = UUID.randomUUID().toString();
            product = null;
            validFrom = new Date(System.currentTimeMillis());
            validTo = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));
            origin = "PAYPAL_ACTIVATION";
            inAppItemId = "com.fenlerel.web.officepremium.paypal.subscription.yearly";
            // A fresh HashMap is created here so that the two put calls below do not touch any map
            // shared with another object.
            payload = new HashMap<>();
            payload.put("paymentId", "PAY-4DS7131800961802SK6IFHWY");
            payload.put("createTime", "2016-07-21T04:47:32Z");
        }

        public String getId() {
            return id;
        }

        public String getInAppItemId() {
            return inAppItemId;
        }

        public String getOrigin() {
            return origin;
        }

        /**
         * Returns the stored map itself, so a caller's changes to it show through this object.
         */
        public Map<String, String> getPayload() {
            return payload;
        }

        public String getProduct() {
            return product;
        }

        public Boolean getTrial() {
            return trial;
        }

        public Date getValidFrom() {
            return validFrom;
        }

        public Date getValidTo() {
            return validTo;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * The parameter is named in_app_item_id but fills the inAppItemId field; any tool that
         * reads parameter names would see the underscore form.
         */
        public void setInAppItemId(String in_app_item_id) {
            this.inAppItemId = in_app_item_id;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public void setPayload(Map<String, String> payload) {
            this.payload = payload;
        }

        public void setProduct(String product) {
            this.product = product;
        }

        public void setTrial(Boolean trial) {
            this.trial = trial;
        }

        public void setValidFrom(Date validFrom) {
            this.validFrom = validFrom;
        }

        public void setValidTo(Date validTo) {
            this.validTo = validTo;
        }

        @Override
        public String toString() {
            // Starts with Object.toString, i.e. the class name, '@' and the hex identity hash,
            // followed by the fields in braces. trial is not printed, so two payments that differ
            // only in trial print alike apart from the identity hash.
            return super.toString() + "{id=" + id + " product=" + product + " validFrom=" + validFrom + " validTo=" + validTo + " origin=" + origin + " inAppItemId=" + inAppItemId + " payload=" + payload + "}";
        }
    }

    @Description({"Representation of the payment",
            "'trial' field must be used only by web payments to indicate trial/non-trial payments"
    })
    class PaymentIn extends PaymentBase {

        // Implicitly calls the PaymentBase no-argument constructor, so every field starts as null.
        public PaymentIn() {
        }

        public PaymentIn(String id, String product, Date validFrom, Date validTo, String origin, String inAppItemId, Map<String, String> payload) {
            super(id, product, validFrom, validTo, origin, inAppItemId, payload);
        }

        public PaymentIn(String fortests) {
            super(fortests);
        }

        // Copies field by field through the setters after the implicit PaymentBase() call. The
        // Date objects are shared with the source, so mutating a Date through either object
        // affects both. Only the payload map gets a fresh copy.
        public PaymentIn(PaymentIn paymentIn) {
            this.setTrial(paymentIn.getTrial());
            this.setValidTo(paymentIn.getValidTo());
            this.setValidFrom(paymentIn.getValidFrom());
            this.setOrigin(paymentIn.getOrigin());
            this.setInAppItemId(paymentIn.getInAppItemId());
            this.setId(paymentIn.getId());
            this.setProduct(paymentIn.getProduct());
            // Copies the payload into a new HashMap so that later puts on either object's map do
            // not leak into the other. A null source payload stays null instead of becoming an
            // empty map.
            this.setPayload(paymentIn.getPayload() == null ? null : new HashMap<>(paymentIn.getPayload()));
        }

        // Builds a payment that is valid from now for the given period. For example, create("x",
        // TimeUnit.DAYS, 30) gives validTo about 2,592,000,000 ms after validFrom. A negative
        // period puts validTo before validFrom, because nothing here checks the sign. trial stays
        // null.
        public static PaymentIn create(String in_app_item_id, TimeUnit unit, long val_period) {
            PaymentIn ans = new PaymentIn();
            ans.setId("test://" + UUID.randomUUID().toString());
            ans.setProduct(null);
            ans.setValidFrom(new Date());
            // validFrom (the line above) and validTo read the clock separately, so validTo minus
            // validFrom can be slightly larger than unit.toMillis(val_period).
            ans.setValidTo(new Date(System.currentTimeMillis() + unit.toMillis(val_period)));
            ans.setOrigin("test source");
            ans.setPayload(new HashMap<>());
            ans.setInAppItemId(in_app_item_id);

            return ans;
        }
    }

    @Description("Result of save-payment API call. Returns the status of the payment.")
    class SavePaymentResult {
        @Description("Status of the save-payment call")
        @Example("ok")
        private Status status;

        /**
         * Stays null for every status built through the one-argument constructor; toString uses
         * that null to decide whether to print the other-user part.
         */
        @Description("Name of the user the payment belongs to if the status = 'paymentAlreadyExistsForAnotherUser'")
        @Example("John Smith")
        private String anotherUserId;

        public SavePaymentResult() {
        }

        public SavePaymentResult(Status status) {
            this.status = status;
        }

        public SavePaymentResult(Status status, String anotherUserId) {
            this.status = status;
            this.anotherUserId = anotherUserId;
        }

        /**
         * The String argument is ignored, and both fields stay null, exactly as with the
         * no-argument constructor.
         */
        public SavePaymentResult(String fortests) {
        }

        public String getAnotherUserId() {
            return anotherUserId;
        }

        public Status getStatus() {
            return status;
        }

        public void setAnotherUserId(String anotherUserId) {
            this.anotherUserId = anotherUserId;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        @Override
        public String toString() {
            // Examples: status ok with no other user gives "ok";
            // paymentAlreadyExistsForAnotherUser with "u1" gives
            // "paymentAlreadyExistsForAnotherUser; (other user: u1)". A null status prints as
            // "null".
            return status + (anotherUserId == null ? "" : "; (other user: " + anotherUserId + ")");
        }

        /**
         * Outcome of a save. The comparison uses enum identity, and the constant names are the
         * spelling used in descriptions such as the anotherUserId field text.
         */
        public enum Status {
            ok,
            paymentAlreadyExistsForThisUser,
            paymentAlreadyExistsForAnotherUser,
            invalidPayment
        }
    }

    @Description("Extended features information for account, requested in-apps, keys, and payments<br/>\n" +
            "Hold also information for all active subscriptions linked to the current account's device\n")
    class ExtendedFeaturesResult {
        @Description("Current <i>account</i> subscription info for all active subscriptions linked to this device")
        private List<Subscriptions.SubscriptionResult> subscriptions = new ArrayList<>();
        @Description("Features information for all requested in-apps.\n" +
                "Features are retrieved from corresponding in-app's pricing plan\n")
        private Map<String, FeaturesResult> inapps = new HashMap<>();
        @Description("Features information for all requested subscription keys.\n" +
                "Subscription key batches hold subscription keys. Each batch is linked to a pricing plan.\n" +
                "Features are retrieved from this pricing plan.\n")
        private Map<String, FeaturesResult> keys = new HashMap<>();
        @Description("Features information for requested payments")
        private Map<String, FeaturesResult> payments = new HashMap<>();
        @Description("Information about features for <i>account</i> requesting them")
        private FeaturesResult user;

        public ExtendedFeaturesResult() {
        }

        /**
         * The String argument is ignored. It fills every map with FeaturesResult objects built by
         * their own one-argument constructor: two in-app entries and two key entries, each with
         * expiringSubscriptions cleared to null, one payment entry that keeps its expiring list,
         * and one subscription entry.
         */
        public ExtendedFeaturesResult(String fortests) {
            user = new FeaturesResult("");
            String[] inappIds = new String[]{"a.a.a", "b.b.b"};
            for (String inappId : inappIds) {
                FeaturesResult res = new FeaturesResult("");
                // Setting the list to null after construction overrides the one-entry list that
                // the FeaturesResult one-argument constructor created.
                res.setExpiringSubscriptions(null);
                inapps.put(inappId, res);
            }

            String[] keyIds = new String[]{"AAAA-AAAA", "BBBB-BBBB"};
            for (String keyId : keyIds) {
                FeaturesResult featuresResult = new FeaturesResult("");
                featuresResult.setExpiringSubscriptions(null);
                keys.put(keyId, featuresResult);
            }

            payments.put("xyx", new FeaturesResult(""));

            subscriptions.add(new Subscriptions.SubscriptionResult(""));
        }

        /**
         * Gathers user and the values of inapps, keys and payments, in that order, into one new
         * list, then passes them through NonNullFeaturesResultFilter. The returned list is
         * separate from the fields, so adding to it changes nothing here. If any of the three maps
         * has been set to null, Map::values is called on null and a NullPointerException is
         * thrown.
         */
        public Collection<FeaturesResult> collectAllFeatureResults() {
            ArrayList<FeaturesResult> featureResults = new ArrayList<>();
            featureResults.add(user);
            // Stream.of over the three maps flattens their values in map order. HashMap order is
            // unspecified, so entries from one map come out in no fixed order, although the groups
            // stay in the order inapps, keys, payments.
            Stream.of(inapps, keys, payments)
                    .map(Map::values)
                    .flatMap(Collection::stream)
                    .forEach(featureResults::add);
            // Collectors.toList returns a new list on each call, so repeated calls give
            // independent lists.
            return featureResults.stream()
                    .filter(new NonNullFeaturesResultFilter())
                    .collect(Collectors.toList());
        }

        /**
         * Returns the live map, so callers that put entries through the getter change this object.
         */
        public Map<String, FeaturesResult> getInapps() {
            return inapps;
        }

        public Map<String, FeaturesResult> getKeys() {
            return keys;
        }

        public Map<String, FeaturesResult> getPayments() {
            return payments;
        }

        public List<Subscriptions.SubscriptionResult> getSubscriptions() {
            return subscriptions;
        }

        public FeaturesResult getUser() {
            return user;
        }

        public void setInapps(Map<String, FeaturesResult> inapps) {
            this.inapps = inapps;
        }

        public void setKeys(Map<String, FeaturesResult> keys) {
            this.keys = keys;
        }

        public void setPayments(Map<String, FeaturesResult> payments) {
            this.payments = payments;
        }

        public void setSubscriptions(List<Subscriptions.SubscriptionResult> subscriptions) {
            this.subscriptions = subscriptions;
        }

        public void setUser(FeaturesResult user) {
            this.user = user;
        }
    }

    @Description("Describes features for account and requested in-app items list")
    class BulkFeatureResult {
        @Description("Feature result for account that requests it")
        @Nullable
        private FeaturesResult user;

        @Description("Feature result map for each requested in-app item")
        @NonNull
        private Map<String, FeaturesResult> inapps = new HashMap<>();

        public BulkFeatureResult() {
        }

        /**
         * The String argument is ignored. user gets a fully populated FeaturesResult, and the two
         * in-app entries get the same kind of result with expiringSubscriptions cleared to null.
         */
        public BulkFeatureResult(String fortests) {
            user = new FeaturesResult("");
            String[] inappIds = new String[]{"a.a.a", "b.b.b"};
            for (String inappId : inappIds) {
                FeaturesResult res = new FeaturesResult("");
                res.setExpiringSubscriptions(null);
                inapps.put(inappId, res);
            }
        }

        /**
         * Stores both arguments as given. The map is not copied, so later changes by the caller
         * are visible here.
         */
        public BulkFeatureResult(@Nullable FeaturesResult user, @NonNull Map<String, FeaturesResult> inapps) {
            this.user = user;
            this.inapps = inapps;
        }

        @NonNull
        public Map<String, FeaturesResult> getInapps() {
            return inapps;
        }

        @Nullable
        public FeaturesResult getUser() {
            return user;
        }

        public void setInapps(@NonNull Map<String, FeaturesResult> inapps) {
            this.inapps = inapps;
        }

        public void setUser(@Nullable FeaturesResult user) {
            this.user = user;
        }

    }

    /**
     * Feature and quota description for one account, in-app, key or payment. It is mutable, and
     * equals and hashCode cover only part of its fields. Several map fields start empty while the
     * rest start null, and numberOfAccounts starts at -1.
     */
    class FeaturesResult {

        /**
         * Order and names matter to ValidPayment.fromFeaturesResultStatus, which maps expired to
         * paymentExpired and the other three by the same name.
         */
        public enum Status {
            yes,
            expired,
            tooManyDevices,
            no
        }

        /**
         * Kinds of source a result can stem from.
         */
        public enum ValiditySource {
            payment,
            key,
            other
        }

        @Description("Status")
        @Example("yes")
        private Status status;

        @Description("Expiration date")
        @Example(builder = Example.DateBuilder.class)
        private Date expires;

        @Description("Pricing plan name")
        @Example("personal")
        private String pricingPlanName;

        @Description("Pricing plan's product name (MSC-6688)")
        @Example("Some Product Name")
        private String pricingPlanProductName;

        @Description("Pricing plan short title")
        @Example("SoldaTra 200GB")
        private String pricingPlanShortTitle;

        @Description("Features enabled for this client device")
        @Example("{OSP-A:yes, OSP-W:yes}")
        private Map<String, String> features;

        /**
         * Initialised to an empty map, whereas features starts null; code reading features must
         * allow for null on an instance made with the no-argument constructor.
         */
        @Description("All features enabled for this account, but not necessarily on this client device")
        @Example("{OSP-A:yes, OSP-W:yes}")
        private Map<String, String> available = new HashMap<>();

        /**
         * Starts at -1 rather than null, and nothing here changes it except setNumberOfAccounts.
         * The eleven-argument constructor does not touch it, so those results also report -1.
         */
        @Description("Number of accounts. ")
        @Example("1")
        private Integer numberOfAccounts = -1;

        @Description("Settings")
        @Example("{key:value}")
        private Map<String, String> settings;

        /**
         * Keyed by the DeviceType enum; it starts as an empty map, but the eleven-argument
         * constructor and the setter may replace it with null.
         */
        @Description("Maximum devices per device type")
        @Example("{desktop:2,mobile:5}")
        private Map<DeviceType, Integer> numDevices = new HashMap<>();

        @Description("Unused")
        @Example("payment")
        private ValiditySource validitySource;

        @Description("Storage size in bytes")
        @Example("10000000")
        private Long storageSize;

        @Description("Pricing plan short title")
        @Example("SoldaTra 200GB")
        private String storageTitle;

        /**
         * Kept separate from numDevices so the displayed limits can differ from the enforced ones;
         * it takes part in neither equals nor hashCode.
         */
        @Description("Maximum devices per device type (for ui display only)")
        @Example("{desktop:1,mobile:4}")
        private Map<DeviceType, Integer> displayNumDevices = new HashMap<>();

        @Description("Daily download quota in bytes")
        @Example("10000000")
        private Long dailyDownloadQuota;

        @Description("Maximum single file size in bytes")
        @Example("10000000")
        private Long uploadFileSizeLimit;

        @Description("Revision retention period, in milliseconds")
        @Example("10000000")
        private Long retentionPeriodMs;

        @Description("Storage tier")
        @Example("3")
        private Integer storageTier;

        @Description("Bin purge period, in milliseconds")
        @Example("1000000000")
        private Long binPurgePeriod;

        /**
         * Null by default; the one-argument constructor fills one entry, and the in-app and key
         * entries in the ExtendedFeaturesResult and BulkFeatureResult one-argument constructors
         * reset it to null.
         */
        @Description("Array of expiring subscriptions")
        private List<ExpiringSubscription> expiringSubscriptions;

        /**
         * Null by default; the one-argument constructor stores an unmodifiable list here, so
         * adding to the list returned by getExpiredSubscriptions on such an instance throws
         * UnsupportedOperationException.
         */
        @Description("Array of expired subscriptions")
        private List<ExpiredSubscription> expiredSubscriptions;

        @Description("Generally available consumable types")
        @Example("[abbyy, text_ai]")
        private Set<ConsumableType> consumableTypes;

        private Long defaultValidity;

        /**
         * Held as a String, not a Boolean, so its values are free text.
         */
        @Description("Flag indicating if the pricing plan is intended for selling only consumables (MSC-5751)")
        @Example("false")
        private String consumableOnlyPlan;

        /**
         * Leaves status, expires and the plan names null, with available, numDevices and
         * displayNumDevices as empty maps and numberOfAccounts at -1.
         */
        public FeaturesResult() {
        }

        /**
         * The String argument is ignored; each field gets a fixed value. expires is 30 days from
         * now, 2,592,000,000 ms ahead. settings, numberOfAccounts, pricingPlanProductName,
         * defaultValidity and consumableOnlyPlan are not set here, so settings stays null and
         * numberOfAccounts stays -1.
         */
        public FeaturesResult(String fortests) {
            status = Status.yes;
            expires = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));
            pricingPlanName = "Pricing plan name";
            pricingPlanShortTitle = "Pricing plan short title";
            storageTitle = "Storage Title";
            // Double-brace initialisation: each map is an anonymous HashMap subclass whose
            // instance initializer performs the puts, so its getClass differs from HashMap even
            // though Map.equals still compares entries only.
            features = new HashMap<String, String>() {{
                put("A", "yes");
                put("B", "yes");
            }};
            available = new HashMap<String, String>() {{
                put("a", "b");
                put("c", "d");
            }};
            numDevices = new HashMap<DeviceType, Integer>() {{
                put(DeviceType.desktop, 2);
                put(DeviceType.mobile, 5);
            }};
            displayNumDevices = new HashMap<DeviceType, Integer>() {{
                put(DeviceType.desktop, 2);
                put(DeviceType.mobile, 5);
            }};
            validitySource = ValiditySource.payment;

            // The byte sizes come from SizeUnit.parse applied to unit-suffixed strings, so this
            // code does not fix their numeric values.
            storageSize = SizeUnit.parse("5gb");
            dailyDownloadQuota = SizeUnit.parse("20mb");
            uploadFileSizeLimit = SizeUnit.parse("100mb");
            // 30 days in milliseconds, 2,592,000,000; binPurgePeriod below uses the same figure.
            retentionPeriodMs = TimeUnit.DAYS.toMillis(30);

            storageTier = 2;
            binPurgePeriod = TimeUnit.DAYS.toMillis(30);

            expiringSubscriptions = new ArrayList<>();
            expiringSubscriptions.add(new ExpiringSubscription("test"));

            // Capacity 1 matches the single entry added next, after which the list is wrapped so
            // that it cannot be changed through this field.
            ArrayList<ExpiredSubscription> expired = new ArrayList<>(1);
            expired.add(Objects.requireNonNull(new ExpiredSubscription("test")));
            expiredSubscriptions = Collections.unmodifiableList(expired);

            // Arrays.asList is fixed-size, so it is copied into a HashSet; the result is mutable
            // and unordered.
            consumableTypes = new HashSet<>(Arrays.asList(ConsumableType.abbyy, ConsumableType.translate));
        }

        /**
         * Stores every argument by reference. Fields not listed keep their initial values:
         * numberOfAccounts stays -1, and the storage limits, pricingPlanProductName, the
         * subscription lists, consumableTypes and the remaining fields stay null.
         */
        public FeaturesResult(Status status, Date expires, String pricingPlanName,
                              String pricingPlanShortTitle,
                              Map<String, String> features,
                              Map<String, String> available,
                              Map<String, String> settings,
                              Map<DeviceType, Integer> numDevices,
                              Map<DeviceType, Integer> displayNumDevices,
                              ValiditySource validitySource,
                              Long storageSize) {
            this.status = status;
            this.expires = expires;
            this.pricingPlanName = pricingPlanName;
            this.pricingPlanShortTitle = pricingPlanShortTitle;
            this.features = features;
            this.available = available;
            this.settings = settings;
            this.numDevices = numDevices;
            this.displayNumDevices = displayNumDevices;
            this.validitySource = validitySource;
            this.storageSize = storageSize;
        }

        /**
         * Compares only status, expires, features, numDevices, pricingPlanName, settings and
         * storageSize. Two results differing only in available, displayNumDevices, quotas,
         * subscription lists or titles compare equal. The getClass test means an instance of any
         * subclass never equals a plain FeaturesResult.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FeaturesResult result = (FeaturesResult) o;

            // Each ternary treats null on both sides as equal and null on one side as unequal, so
            // a null expires matches only another null expires.
            if (expires != null ? !expires.equals(result.expires) : result.expires != null) return false;
            if (features != null ? !features.equals(result.features) : result.features != null) return false;
            if (numDevices != null ? !numDevices.equals(result.numDevices) : result.numDevices != null) return false;
            if (pricingPlanName != null ? !pricingPlanName.equals(result.pricingPlanName) : result.pricingPlanName != null)
                return false;
            if (settings != null ? !settings.equals(result.settings) : result.settings != null) return false;
            // Enum constants are singletons, so reference comparison is exact here and also
            // handles null on either side.
            if (status != result.status) return false;
            if (storageSize != null ? !storageSize.equals(result.storageSize) : result.storageSize != null)
                return false;

            return true;
        }

        public Map<String, String> getAvailable() {
            return available;
        }

        public Long getBinPurgePeriod() {
            return binPurgePeriod;
        }

        public String getConsumableOnlyPlan() {
            return consumableOnlyPlan;
        }

        public Set<ConsumableType> getConsumableTypes() {
            return consumableTypes;
        }

        public Long getDailyDownloadQuota() {
            return dailyDownloadQuota;
        }

        public Long getDefaultValidity() {
            return defaultValidity;
        }

        public Map<DeviceType, Integer> getDisplayNumDevices() {
            return displayNumDevices;
        }

        public List<ExpiredSubscription> getExpiredSubscriptions() {
            return expiredSubscriptions;
        }

        public Date getExpires() {
            return expires;
        }

        public List<ExpiringSubscription> getExpiringSubscriptions() {
            return expiringSubscriptions;
        }

        public Map<String, String> getFeatures() {
            return features;
        }

        public Map<DeviceType, Integer> getNumDevices() {
            return numDevices;
        }

        public Integer getNumberOfAccounts() {
            return numberOfAccounts;
        }

        public String getPricingPlanName() {
            return pricingPlanName;
        }

        public String getPricingPlanProductName() {
            return pricingPlanProductName;
        }

        public String getPricingPlanShortTitle() {
            return pricingPlanShortTitle;
        }

        public Long getRetentionPeriodMs() {
            return retentionPeriodMs;
        }

        public Map<String, String> getSettings() {
            return settings;
        }

        public Status getStatus() {
            return status;
        }

        public Long getStorageSize() {
            return storageSize;
        }

        public Integer getStorageTier() {
            return storageTier;
        }

        public String getStorageTitle() {
            return storageTitle;
        }

        public Long getUploadFileSizeLimit() {
            return uploadFileSizeLimit;
        }

        public ValiditySource getValiditySource() {
            return validitySource;
        }

        @Override
        public int hashCode() {
            // Uses exactly the seven fields that equals compares, so equal results always share a
            // hash code. With only status set, the six later steps multiply by 31 and add 0,
            // giving status.hashCode() × 887,503,681 with int overflow wrapping. Enum hash codes
            // are identity-based, so the number varies between runs.
            int result = (status != null ? status.hashCode() : 0);
            result = 31 * result + (expires != null ? expires.hashCode() : 0);
            result = 31 * result + (pricingPlanName != null ? pricingPlanName.hashCode() : 0);
            result = 31 * result + (features != null ? features.hashCode() : 0);
            result = 31 * result + (settings != null ? settings.hashCode() : 0);
            result = 31 * result + (numDevices != null ? numDevices.hashCode() : 0);
            result = 31 * result + (storageSize != null ? storageSize.hashCode() : 0);
            return result;
        }

        public void setAvailable(Map<String, String> available) {
            this.available = available;
        }

        public void setBinPurgePeriod(Long binPurgePeriod) {
            this.binPurgePeriod = binPurgePeriod;
        }

        public void setConsumableOnlyPlan(String consumableOnlyPlan) {
            this.consumableOnlyPlan = consumableOnlyPlan;
        }

        public void setConsumableTypes(Set<ConsumableType> consumableTypes) {
            this.consumableTypes = consumableTypes;
        }

        public void setDailyDownloadQuota(Long dailyDownloadQuota) {
            this.dailyDownloadQuota = dailyDownloadQuota;
        }

        public void setDefaultValidity(Long defaultValidity) {
            this.defaultValidity = defaultValidity;
        }

        public void setDisplayNumDevices(Map<DeviceType, Integer> displayNumDevices) {
            this.displayNumDevices = displayNumDevices;
        }

        public void setExpiredSubscriptions(List<ExpiredSubscription> expiredSubscriptions) {
            this.expiredSubscriptions = expiredSubscriptions;
        }

        public void setExpires(Date expires) {
            this.expires = expires;
        }

        public void setExpiringSubscriptions(List<ExpiringSubscription> expiringSubscriptions) {
            this.expiringSubscriptions = expiringSubscriptions;
        }

        public void setFeatures(Map<String, String> features) {
            this.features = features;
        }

        /**
         * Returns this so calls can be chained, unlike every other setter in the class, which
         * returns void.
         */
        public FeaturesResult setNumDevices(Map<DeviceType, Integer> numDevices) {
            this.numDevices = numDevices;
            return this;
        }

        public void setNumberOfAccounts(Integer numberOfAccounts) {
            this.numberOfAccounts = numberOfAccounts;
        }

        public void setPricingPlanName(String pricingPlanName) {
            this.pricingPlanName = pricingPlanName;
        }

        public void setPricingPlanProductName(String pricingPlanProductName) {
            this.pricingPlanProductName = pricingPlanProductName;
        }

        public void setPricingPlanShortTitle(String pricingPlanShortTitle) {
            this.pricingPlanShortTitle = pricingPlanShortTitle;
        }

        public void setRetentionPeriodMs(Long retentionPeriodMs) {
            this.retentionPeriodMs = retentionPeriodMs;
        }

        public void setSettings(Map<String, String> settings) {
            this.settings = settings;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        public void setStorageSize(Long storageSize) {
            this.storageSize = storageSize;
        }

        public void setStorageTier(Integer storageTier) {
            this.storageTier = storageTier;
        }

        public void setStorageTitle(String storageTitle) {
            this.storageTitle = storageTitle;
        }

        public void setUploadFileSizeLimit(Long uploadFileSizeLimit) {
            this.uploadFileSizeLimit = uploadFileSizeLimit;
        }

        public void setValiditySource(ValiditySource validitySource) {
            this.validitySource = validitySource;
        }

        /**
         * Joins the plan name and settings; with neither set it yields "null; null".
         */
        public String toShortString() {
            return getPricingPlanName() + "; " + getSettings();
        }

        @Override
        public String toString() {
            // Prints status, plan name, expires when not null, and numDevices. For example, status
            // yes, plan personal, no expiry and an empty map gives "yes personal {}".
            return status + " " + pricingPlanName + (expires == null ? "" : " " + expires) + " " + numDevices;
        }

        public static class BlockableBuilder extends ResultBuilder.AbstractResultBuilder {
            @Override
            public Object buildResult() {
                Map back = new HashMap();
                back.put("blocked command", "blocked command");
                // A new instance per call, so callers may change the returned object without
                // affecting later calls.
                return new FeaturesResult();
            }
        }

    }

    @Description("Contains information for requested payment")
    class PaymentInfo {
        @Description("payment id")
        @Example("pmtid1")
        private String id;
        @Description("name of the store the purchase was made")
        @Example("Microsoft Store")
        private String origin;
        @Description("payment valid from date")
        @Example(builder = Example.DateBuilder.class)
        private Date validFrom;
        @Description("payment valid to date")
        @Example(builder = Example.DateBuilder.class)
        private Date validTo;
        @Description("date and time payment was created in MS Connect")
        @Example(builder = Example.DateBuilder.class)
        private Date created;
        /**
         * Uses PaymentInfo.Status, a two-value enum distinct from the other Status enums in this
         * interface; code importing one of them must not confuse it with the others.
         */
        @Description("Status of the payment, possible values 'valid' and 'canceledOrExpired'")
        @Example("valid")
        private Status status;
        @Description("in-app product id")
        @Example("in.app.id.1")
        private String inAppItemId;
        @Description("Payload of the payment. It is sent by the client app")
        @Example("{microsoft-store-id-key:eyJ0eXAiOiJKV1QiLCJ, " +
                "productId:9P55SXJTN81N, " +
                "aux_original_client_id:com.fenlerel.windows}")
        private Map<String, String> payload;
        @Description("List of friendly names of all devices using this payment's subscription")
        @Example("['Huawei P30 lite', 'Lenovo ThinkPad']")
        private List<String> deviceNames;
        @Description("Map of device token to friendly name of all devices using this payment's subscription")
        @Example("{msa1b2c3d4:Huawei P30 lite, " +
                "abcdef:Lenovo ThinkPad}")
        private Map<String, String> deviceTokens;
        @Description("Url of the payment's store")
        @Example(builder = Example.UrlBuilder.class)
        private String infoLink;
        @Description("name of the payment's pricing plan")
        @Example("OfficeSuite Windows Home & Business 2020 Edition")
        private String productDisplayName;
        /**
         * A ready-made display string; nothing here derives it from validTo, so the two can
         * disagree if only one is updated.
         */
        @Description("valid to date as minutes, days or years from now, or 'never' if null")
        @Example("1 year from now")
        private String expiresDisplayName;

        public PaymentInfo() {
        }

        /**
         * The String argument is ignored and every field stays null.
         */
        public PaymentInfo(String fortests) {
        }

        /**
         * Stores each argument as given; the lists and maps are not copied, so the caller and this
         * object share them.
         */
        public PaymentInfo(String id, String origin, Date validFrom, Date validTo, Date created, Status status, String inAppItemId, Map<String, String> payload, List<String> deviceNames, Map<String, String> deviceTokens, String infoLink, String productDisplayName, String expiresDisplayName) {
            this.id = id;
            this.origin = origin;
            this.validFrom = validFrom;
            this.validTo = validTo;
            this.created = created;
            this.status = status;
            this.inAppItemId = inAppItemId;
            this.payload = payload;
            this.deviceNames = deviceNames;
            this.deviceTokens = deviceTokens;
            this.infoLink = infoLink;
            this.productDisplayName = productDisplayName;
            this.expiresDisplayName = expiresDisplayName;
        }

        public Date getCreated() {
            return created;
        }

        public List<String> getDeviceNames() {
            return deviceNames;
        }

        public Map<String, String> getDeviceTokens() {
            return deviceTokens;
        }

        public String getExpiresDisplayName() {
            return expiresDisplayName;
        }

        public String getId() {
            return id;
        }

        public String getInAppItemId() {
            return inAppItemId;
        }

        public String getInfoLink() {
            return infoLink;
        }

        public String getOrigin() {
            return origin;
        }

        public Map<String, String> getPayload() {
            return payload;
        }

        public String getProductDisplayName() {
            return productDisplayName;
        }

        public Status getStatus() {
            return status;
        }

        public Date getValidFrom() {
            return validFrom;
        }

        public Date getValidTo() {
            return validTo;
        }

        public void setCreated(Date created) {
            this.created = created;
        }

        public void setDeviceNames(List<String> deviceNames) {
            this.deviceNames = deviceNames;
        }

        public void setDeviceTokens(Map<String, String> deviceTokens) {
            this.deviceTokens = deviceTokens;
        }

        public void setExpiresDisplayName(String expiresDisplayName) {
            this.expiresDisplayName = expiresDisplayName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInAppItemId(String inAppItemId) {
            this.inAppItemId = inAppItemId;
        }

        public void setInfoLink(String infoLink) {
            this.infoLink = infoLink;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public void setPayload(Map<String, String> payload) {
            this.payload = payload;
        }

        public void setProductDisplayName(String productDisplayName) {
            this.productDisplayName = productDisplayName;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        public void setValidFrom(Date validFrom) {
            this.validFrom = validFrom;
        }

        public void setValidTo(Date validTo) {
            this.validTo = validTo;
        }

        @Override
        public String toString() {
            // Quotes the string fields and leaves dates, maps, lists and the status unquoted, so a
            // null string prints as 'null' in quotes, while a null date prints as null.
            return "PaymentInfo{" +
                    "id='" + id + '\'' +
                    ", origin='" + origin + '\'' +
                    ", validFrom=" + validFrom +
                    ", validTo=" + validTo +
                    ", created=" + created +
                    ", status=" + status +
                    ", inAppItemId='" + inAppItemId + '\'' +
                    ", payload=" + payload +
                    ", deviceNames=" + deviceNames +
                    ", deviceTokens=" + deviceTokens +
                    ", infoLink='" + infoLink + '\'' +
                    ", productDisplayName='" + productDisplayName + '\'' +
                    ", expiresDisplayName='" + expiresDisplayName + '\'' +
                    '}';
        }

        /**
         * The trailing comma after canceledOrExpired is legal Java and adds no constant.
         */
        public enum Status {
            valid,
            canceledOrExpired,
        }
    }

    @Description("Filter payments that API method returns")
    class PaymentsFilter {
        /**
         * Three choices; a null type is a fourth state that this class itself neither rejects nor
         * maps to one of them.
         */
        public enum FilterType {activeOnly, inactiveOnly, all}

        @Description("Filter payments by type - active, inactive, none")
        @Example("activeOnly")
        private FilterType type;

        @Description("Filter payments created after specified date")
        @Example(builder = Example.DateBuilder.class)
        private Date createdMin;

        @Description("Filter payments created before specified date")
        @Example(builder = Example.DateBuilder.class)
        private Date createdMax;

        public PaymentsFilter() {
        }

        /**
         * The String argument is ignored and all three fields stay null.
         */
        public PaymentsFilter(String fortests) {
        }

        public PaymentsFilter(FilterType type, Date createdMin, Date createdMax) {
            this.type = type;
            this.createdMin = createdMin;
            this.createdMax = createdMax;
        }

        public Date getCreatedMax() {
            return createdMax;
        }

        public Date getCreatedMin() {
            return createdMin;
        }

        public FilterType getType() {
            return type;
        }

        public void setCreatedMax(Date createdMax) {
            this.createdMax = createdMax;
        }

        public void setCreatedMin(Date createdMin) {
            this.createdMin = createdMin;
        }

        public void setType(FilterType type) {
            this.type = type;
        }

        @Override
        public String toString() {
            // For a filter with every field null this prints "type null; min date null; max date
            // null".
            return "type " + getType() + "; min date " + getCreatedMin() + "; max date " + getCreatedMax();
        }
    }

    @Description("Describes a subscription that is about to expire")
    class ExpiringSubscription {
        @Description("Origin ID")
        @Example("PLAY_IAP_ACTIVATION")
        private String origin;

        @Description("Origin name")
        @Example("Google Play (in-app purchase)")
        private String originName;

        @Description("Native 'manage subscription' URL")
        @Example("https://play.google.com/store/account/subscriptions")
        private String originManageUrl;

        @Description("Origin-specific parameters")
        @Example("{k1:v1,k2:v2}")
        private Map<String, String> originParams;

        @Description("Expiration time")
        @Example(builder = Example.DateBuilder.class)
        private Date expirationTime;

        @Description("Number of accounts in this subscription")
        @Example("3")
        private Integer numAccounts;

        @Description("Flag indicating if the subscription has variable amount of accounts rather than fixed")
        @Example("false")
        private Boolean hasVariableAccounts;

        /**
         * Field spelled isMasterAccont; its getter and setter are getMasterAccont and
         * setMasterAccont, so a bean-style name built from them is "masterAccont".
         */
        @Description("Flag indicating if the caller account is the master of this subscription")
        @Example("false")
        private Boolean isMasterAccont;

        @Description("Flag indicating if the subscription is currently in trial period")
        @Example("false")
        private Boolean isInTrialPeriod;

        @Description("Generally available consumables. Please check MSC-5751")
        @Example("[abbyy,text_ai]")
        private Set<ConsumableType> consumableTypes;

        /**
         * Benefits that remain after this subscription ends; ExpiredSubscription exposes the same
         * field under a different JSON name.
         */
        @Description("Benefits after expiration")
        private Benefits userBenefitsAfterExpiration;

        @Description("Flag indicating if the pricing plan is 'consumables only'")
        @Example("no")
        private String consumableOnlyPlan;

        @Description("Pricing plan's product name (MSC-6688)")
        @Example("Some Product Name")
        private String pricingPlanProductName;

        public ExpiringSubscription() {
        }

        /**
         * Fills fixed values with expirationTime set to now. consumableOnlyPlan and
         * pricingPlanProductName stay null. The argument reaches only the Benefits constructor,
         * which ignores it, while ExpiredSubscription's matching constructor then overwrites
         * origin with it.
         */
        public ExpiringSubscription(String fortests) {
            origin = "origin";
            originName = "origin name";
            originManageUrl = "http://originManageUrl";
            originParams = new HashMap<>();
            originParams.put("token", "token");
            originParams.put("value", "value");
            expirationTime = new Date();
            numAccounts = 3;
            hasVariableAccounts = false;
            isMasterAccont = true;
            isInTrialPeriod = false;
            consumableTypes = new HashSet<>(Arrays.asList(ConsumableType.text_ai, ConsumableType.translate));
            userBenefitsAfterExpiration = new Benefits(fortests);
        }

        /**
         * The parameter order puts userBenefitsAfterExpiration before isInTrialPeriod, which is
         * not the field order. ExpiredSubscription's constructor and wrap pass arguments in
         * exactly this order, so reordering parameters here requires changing both.
         */
        public ExpiringSubscription(String origin, String originName,
                                    String originManageUrl,
                                    Map<String, String> originParams,
                                    Date expirationTime,
                                    Integer numAccounts,
                                    Boolean hasVariableAccounts,
                                    Boolean isMasterAccont,
                                    Benefits userBenefitsAfterExpiration,
                                    Boolean isInTrialPeriod,
                                    Set<ConsumableType> consumableTypes,
                                    String consumableOnlyPlan,
                                    String pricingPlanProductName) {
            this.origin = origin;
            this.originName = originName;
            this.originManageUrl = originManageUrl;
            this.originParams = originParams;
            this.expirationTime = expirationTime;
            this.numAccounts = numAccounts;
            this.hasVariableAccounts = hasVariableAccounts;
            this.isMasterAccont = isMasterAccont;
            this.userBenefitsAfterExpiration = userBenefitsAfterExpiration;
            this.isInTrialPeriod = isInTrialPeriod;
            this.consumableTypes = consumableTypes;
            this.consumableOnlyPlan = consumableOnlyPlan;
            this.pricingPlanProductName = pricingPlanProductName;
        }

        public String getConsumableOnlyPlan() {
            return consumableOnlyPlan;
        }

        public Set<ConsumableType> getConsumableTypes() {
            return consumableTypes;
        }

        public Date getExpirationTime() {
            return expirationTime;
        }

        public Boolean getHasVariableAccounts() {
            return hasVariableAccounts;
        }

        /**
         * A getter named getInTrialPeriod for a field named isInTrialPeriod; Jackson derives the
         * property name "inTrialPeriod" from the getter, which ExpiredSubscription overrides to
         * rename.
         */
        public Boolean getInTrialPeriod() {
            return isInTrialPeriod;
        }

        public Boolean getMasterAccont() {
            return isMasterAccont;
        }

        public Integer getNumAccounts() {
            return numAccounts;
        }

        public String getOrigin() {
            return origin;
        }

        public String getOriginManageUrl() {
            return originManageUrl;
        }

        public String getOriginName() {
            return originName;
        }

        public Map<String, String> getOriginParams() {
            return originParams;
        }

        public String getPricingPlanProductName() {
            return pricingPlanProductName;
        }

        public Benefits getUserBenefitsAfterExpiration() {
            return userBenefitsAfterExpiration;
        }

        public void setConsumableOnlyPlan(String consumableOnlyPlan) {
            this.consumableOnlyPlan = consumableOnlyPlan;
        }

        public void setConsumableTypes(Set<ConsumableType> consumableTypes) {
            this.consumableTypes = consumableTypes;
        }

        public void setExpirationTime(Date expirationTime) {
            this.expirationTime = expirationTime;
        }

        public void setHasVariableAccounts(Boolean hasVariableAccounts) {
            this.hasVariableAccounts = hasVariableAccounts;
        }

        public void setInTrialPeriod(Boolean inTrialPeriod) {
            isInTrialPeriod = inTrialPeriod;
        }

        public void setMasterAccont(Boolean masterAccont) {
            isMasterAccont = masterAccont;
        }

        public void setNumAccounts(Integer numAccounts) {
            this.numAccounts = numAccounts;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public void setOriginManageUrl(String originManageUrl) {
            this.originManageUrl = originManageUrl;
        }

        public void setOriginName(String originName) {
            this.originName = originName;
        }

        public void setOriginParams(Map<String, String> originParams) {
            this.originParams = originParams;
        }

        public void setPricingPlanProductName(String pricingPlanProductName) {
            this.pricingPlanProductName = pricingPlanProductName;
        }

        public void setUserBenefitsAfterExpiration(Benefits userBenefitsAfterExpiration) {
            this.userBenefitsAfterExpiration = userBenefitsAfterExpiration;
        }
    }

    @Description("Expired subscription descriptor")
    class ExpiredSubscription extends ExpiringSubscription {
        public ExpiredSubscription() {
        }

        /**
         * Runs the parent's fixed-value constructor and then replaces origin with the argument, so
         * new ExpiredSubscription("test") has origin "test".
         */
        public ExpiredSubscription(String fortests) {
            super(fortests);
            setOrigin(fortests);
        }

        public ExpiredSubscription(String origin, String originName, String originManageUrl, Map<String, String> originParams, Date expirationTime, Integer numAccounts, Boolean hasVariableAccounts, Boolean isMasterAccont, Benefits userBenefitsAfterExpiration, Boolean isInTrialPeriod, Set<ConsumableType> consumableTypes, String consumableOnlyPlan, String pricingPlanProductName) {
            super(origin, originName, originManageUrl, originParams, expirationTime, numAccounts, hasVariableAccounts, isMasterAccont, userBenefitsAfterExpiration, isInTrialPeriod, consumableTypes, consumableOnlyPlan, pricingPlanProductName);
        }

        /**
         * Keeps the inherited value and only renames the JSON property; removing the annotation
         * brings back the parent's name.
         */
        @JsonProperty("wasInTrialPeriod")
        @Override
        public Boolean getInTrialPeriod() {
            return super.getInTrialPeriod();
        }

        /**
         * Same renaming for the post-expiry benefits, giving "userBenefitsExpired" in serialized
         * output.
         */
        @JsonProperty("userBenefitsExpired")
        @Override
        public Benefits getUserBenefitsAfterExpiration() {
            return super.getUserBenefitsAfterExpiration();
        }

        /**
         * Converts by passing all thirteen getters to the full constructor in its parameter order.
         * Maps, sets, Dates and the Benefits object are shared with the source, not copied. A null
         * argument throws NullPointerException on the first getter call.
         */
        public static ExpiredSubscription wrap(ExpiringSubscription expiringSubscription) {
            return new ExpiredSubscription(expiringSubscription.getOrigin(),
                    expiringSubscription.getOriginName(),
                    expiringSubscription.getOriginManageUrl(),
                    expiringSubscription.getOriginParams(),
                    expiringSubscription.getExpirationTime(),
                    expiringSubscription.getNumAccounts(),
                    expiringSubscription.getHasVariableAccounts(),
                    expiringSubscription.getMasterAccont(),
                    expiringSubscription.getUserBenefitsAfterExpiration(),
                    expiringSubscription.getInTrialPeriod(),
                    expiringSubscription.getConsumableTypes(),
                    expiringSubscription.getConsumableOnlyPlan(),
                    expiringSubscription.getPricingPlanProductName());
        }
    }

    @Description("Benefits")
    class Benefits {
        @Description("Features map")
        @Example("{OSP-A:yes, OSP-W:yes}")
        private Map<String, String> features;

        @Description("Storage tier")
        @Example("3")
        private Integer storageTier;

        @Description("Storage size in bytes")
        @Example("10000000")
        private Long storageSize;

        @Description("Daily download quota in bytes")
        @Example("10000000")
        private Long downloadQuota;

        @Description("File retention period in milliseconds")
        @Example(builder = Example.LargeLong.class)
        private Long fileVersionsRetentionPeriodMs;

        @Description("Bin files retention period in milliseconds")
        @Example(builder = Example.LargeLong.class)
        private Long binRetentionPeriodMs;

        @Description("Generally available consumable types")
        @Example("[abbyy, text_ai]")
        private Set<ConsumableType> consumableTypes;

        public Benefits() {
        }

        /**
         * The String argument is ignored. features gets one entry, storageTier is 3, and the four
         * Long limits share the value 100000. consumableTypes stays null.
         */
        public Benefits(String fortests) {
            features = new HashMap<>();
            features.put("a", "b");

            storageTier = 3;
            // A chained assignment evaluates right to left, so binRetentionPeriodMs is set first
            // and the same boxed Long reference is then stored in the other three fields.
            storageSize =
                    downloadQuota =
                            fileVersionsRetentionPeriodMs =
                                    binRetentionPeriodMs = 100000L;
        }

        /**
         * Stores each argument as given; the map and set are not copied.
         */
        public Benefits(Map<String, String> features, Integer storageTier, Long storageSize, Long downloadQuota, Long fileVersionsRetentionPeriodMs, Long binRetentionPeriodMs, Set<ConsumableType> consumableTypes) {
            this.features = features;
            this.storageTier = storageTier;
            this.storageSize = storageSize;
            this.downloadQuota = downloadQuota;
            this.fileVersionsRetentionPeriodMs = fileVersionsRetentionPeriodMs;
            this.binRetentionPeriodMs = binRetentionPeriodMs;
            this.consumableTypes = consumableTypes;
        }

        public Long getBinRetentionPeriodMs() {
            return binRetentionPeriodMs;
        }

        public Set<ConsumableType> getConsumableTypes() {
            return consumableTypes;
        }

        public Long getDownloadQuota() {
            return downloadQuota;
        }

        public Map<String, String> getFeatures() {
            return features;
        }

        public Long getFileVersionsRetentionPeriodMs() {
            return fileVersionsRetentionPeriodMs;
        }

        public Long getStorageSize() {
            return storageSize;
        }

        public Integer getStorageTier() {
            return storageTier;
        }

        public void setBinRetentionPeriodMs(Long binRetentionPeriodMs) {
            this.binRetentionPeriodMs = binRetentionPeriodMs;
        }

        public void setConsumableTypes(Set<ConsumableType> consumableTypes) {
            this.consumableTypes = consumableTypes;
        }

        public void setDownloadQuota(Long downloadQuota) {
            this.downloadQuota = downloadQuota;
        }

        public void setFeatures(Map<String, String> features) {
            this.features = features;
        }

        public void setFileVersionsRetentionPeriodMs(Long fileVersionsRetentionPeriodMs) {
            this.fileVersionsRetentionPeriodMs = fileVersionsRetentionPeriodMs;
        }

        public void setStorageSize(Long storageSize) {
            this.storageSize = storageSize;
        }

        public void setStorageTier(Integer storageTier) {
            this.storageTier = storageTier;
        }
    }

    @Description("Hold information about pricing plan")
    class PricingInfoItem {
        @Description("Billing period of the pricing plan")
        @Example("yearly")
        private String billingPeriod;

        @Description("Trial period (in milliseconds since Epoch) of this pricing plan")
        @Example(builder = Example.LargeLong.class)
        private Long trialPeriod;

        @Description("Maximum number of account allowed for this pricing plan")
        @Example("1")
        private Integer numberOfAccounts;

        @Description("Maximum storage (in bytes) allowed for this pricing plan")
        @Example(builder = Example.LargeLong.class)
        private Long storageInBytes;

        @Description("Maximum desktop devices per account. For UI display only.")
        @Example("2")
        private Integer displayDevicesPC;

        @Description("Maximum mobile devices per account. For UI display only.")
        @Example("5")
        private Integer displayDevicesMobile;

        @Description("PayPro product id. Retrieved from in-app item metadata.")
        @Example("75414")
        private Long payProProductID;

        public PricingInfoItem() {
        }

        /**
         * The String argument is ignored. trialPeriod is 7 days in milliseconds, 7 × 86,400,000 =
         * 604,800,000, and storageInBytes comes from SizeUnit.parse, so its number depends on that
         * class.
         */
        public PricingInfoItem(String fortests) {
            billingPeriod = "monthly";
            trialPeriod = TimeUnit.DAYS.toMillis(7);
            numberOfAccounts = 1;
            storageInBytes = SizeUnit.parse("20gb");
            displayDevicesPC = 2;
            displayDevicesMobile = 5;
            payProProductID = 75414L;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        public Integer getDisplayDevicesMobile() {
            return displayDevicesMobile;
        }

        public Integer getDisplayDevicesPC() {
            return displayDevicesPC;
        }

        public Integer getNumberOfAccounts() {
            return numberOfAccounts;
        }

        public Long getPayProProductID() {
            return payProProductID;
        }

        public Long getStorageInBytes() {
            return storageInBytes;
        }

        public Long getTrialPeriod() {
            return trialPeriod;
        }

        public void setBillingPeriod(String billingPeriod) {
            this.billingPeriod = billingPeriod;
        }

        public void setDisplayDevicesMobile(Integer displayDevicesMobile) {
            this.displayDevicesMobile = displayDevicesMobile;
        }

        public void setDisplayDevicesPC(Integer displayDevicesPC) {
            this.displayDevicesPC = displayDevicesPC;
        }

        public void setNumberOfAccounts(Integer numberOfAccounts) {
            this.numberOfAccounts = numberOfAccounts;
        }

        public void setPayProProductID(Long payProProductID) {
            this.payProProductID = payProProductID;
        }

        public void setStorageInBytes(Long storageInBytes) {
            this.storageInBytes = storageInBytes;
        }

        public void setTrialPeriod(Long trialPeriod) {
            this.trialPeriod = trialPeriod;
        }
    }

    @Description("Returns pricing plan information for requested in-app item id")
    class PricingInfo {
        @Description("Map of in-app item id to pricing info")
        private Map<String, PricingInfoItem> infoPerInApp;

        /**
         * Starts with an empty map so getInfoPerInApp never returns null on a fresh instance;
         * setInfoPerInApp can still store null.
         */
        public PricingInfo() {
            this.infoPerInApp = new HashMap<>();
        }

        /**
         * The String argument is ignored; the map gets two entries with fixed keys, each a
         * PricingInfoItem from its one-argument constructor.
         */
        public PricingInfo(String fortests) {
            infoPerInApp = new HashMap<>();
            infoPerInApp.put("aaa", new PricingInfoItem(""));
            infoPerInApp.put("bbb", new PricingInfoItem(""));
        }

        public Map<String, PricingInfoItem> getInfoPerInApp() {
            return infoPerInApp;
        }

        public void setInfoPerInApp(Map<String, PricingInfoItem> infoPerInApp) {
            this.infoPerInApp = infoPerInApp;
        }
    }

    @Description("Channel product request. Unused")
    class ChannelProductsRequest {
    }

    @Description("Method to cancel an existing subscription and extend a new one with X number of days (<i>num-days</i> parameter).<br/>\n" +
            "<a href='https://tracker.example/wiki/spaces/OSWIN/pages/36897529/Soldatra+UWP+Upgrade'>Docs in confluence</a><br/>\n" +
            "<a href='https://tracker.example/browse/MSC-3369'>Task in Jira</a>\n"
    )
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.MicrosoftUpgrade)
    @Command("extend-microsoft-subscription")
    @Nullable
    MicrosoftUpgradeResponse upgradeMicrosoftSubscription(@Description("Subscription that needs to be canceled")
                                                          @Param("subscription-to-cancel") @NonNull MicrosoftSubscriptionId toCancel,
                                                          @Description("Subscription that needs to be extended")
                                                          @Param("subscription-to-extend") @NonNull MicrosoftSubscriptionId toExtend,
                                                          @Description("Number of days the <i>subscription-to-extend</i> subscription will be extended with")
                                                          @Example("15") @Param("num-days") @NonNull Integer days
    );

    /**
     * Takes no parameters; the caller is identified only through the user authorisation declared
     * here.
     */
    @Description("Method to get the information which are the allowed file types in Drive that can be uploaded. Not implemented API method.")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Info)
    @Command("get-upload-level")
    @Authorisation(value = Authorisation.Type.user)
    @NonNull
    UploadLevelResult getUploadLevel();

    @Description("Returns upload level")
    class UploadLevelResult {
        @Description("Returns list of mime types")
        @Example("['text/csv', 'application/pdf']")
        private Set<String> mimeTypes;
        @Description("Returns list of extensions")
        @Example("['csv', 'pdf']")
        private Set<String> extensions;
        @Description("Always returns 'all'")
        @Example("all")
        private String level;

        public UploadLevelResult() {
            mimeTypes = new HashSet<>();
            extensions = new HashSet<>();
        }

        public Set<String> getExtensions() {
            return extensions;
        }

        public String getLevel() {
            return level;
        }

        public Set<String> getMimeTypes() {
            return mimeTypes;
        }

        public void setExtensions(Set<String> extensions) {
            this.extensions = extensions;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setMimeTypes(Set<String> mimeTypes) {
            this.mimeTypes = mimeTypes;
        }

        /**
         * Stores the three arguments without copying, so passing null sets replaces the empty
         * defaults with null.
         */
        public UploadLevelResult(String level, Set<String> mimeTypes, Set<String> extensions) {
            this.level = level;
            this.mimeTypes = mimeTypes;
            this.extensions = extensions;
        }
    }

    @Description("Returns payments status and expiration time")
    class ValidPaymentStatus {
        @Description("Status of the payment")
        @Example("yes")
        private ValidPayment status;

        @Description("Expiration date of the payment (subscription)")
        @Example(builder = Example.DateBuilder.class)
        private Date expires;

        public ValidPaymentStatus() {
        }

        /**
         * The String argument is ignored and both fields stay null.
         */
        public ValidPaymentStatus(String fortests) {
        }

        public ValidPaymentStatus(ValidPayment status) {
            this.status = status;
        }

        public ValidPaymentStatus(ValidPayment status, Date expires) {
            this.status = status;
            this.expires = expires;
        }

        public Date getExpires() {
            return expires;
        }

        public ValidPayment getStatus() {
            return status;
        }

        public void setExpires(Date expires) {
            this.expires = expires;
        }

        public void setStatus(ValidPayment status) {
            this.status = status;
        }

        @Override
        public String toString() {
            // Prints the status and, when an expiry exists, a tab and the date; yes with no date
            // prints "yes".
            return status + (expires != null ? "\t" + expires : "");
        }

    }

    @Description("Channel product activations response")
    class ChannelProductActivation {
        @Description("Returns the date when this channel product was first activated")
        @Example(builder = Example.DateBuilder.class)
        private Date activated;
        @Description("Name of the channel product")
        @Example("UK Amazon 2021 personal")
        private String name;
        @Description("Channel this channel product is associated with")
        @Example("amazon")
        private String channel;
        @Description("The country of the channel for this channel product")
        @Example("UK")
        private String country;
        @Description("Product id defined in the corresponding store. It is NOT an internal MSConnect ID and is not required to be unique")
        @Example("B07YL26SD9")
        private String product;
        @Description("Rate channel product url. It will be automatically constructed by MSConnect but can be changed by the user.")
        @Example(builder = Example.UrlBuilder.class)
        private String rateProductUrl;

        public ChannelProductActivation() {
        }

        public ChannelProductActivation(Date activated, String name, String channel, String country, String product, String rateProductUrl) {
            this.activated = activated;
            this.name = name;
            this.channel = channel;
            this.country = country;
            this.product = product;
            this.rateProductUrl = rateProductUrl;
        }

        /**
         * Delegates to the six-argument constructor with fixed strings and the current time, so
         * only activated changes between calls.
         */
        public ChannelProductActivation(String fortests) {
            this(new Date(), "UK Amazon 2021 personal", "amazon", "UK", "B07YL26SD9", "https://www.amazon.co.uk/review/create-review/?ie=UTF8&channel=glance-detail&asin=B07YL26SD9");
        }

        public Date getActivated() {
            return activated;
        }

        public String getChannel() {
            return channel;
        }

        public String getCountry() {
            return country;
        }

        public String getName() {
            return name;
        }

        public String getProduct() {
            return product;
        }

        public String getRateProductUrl() {
            return rateProductUrl;
        }

        public void setActivated(Date activated) {
            this.activated = activated;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProduct(String product) {
            this.product = product;
        }

        public void setRateProductUrl(String rateProductUrl) {
            this.rateProductUrl = rateProductUrl;
        }

    }

    /**
     * Answer type for valid-payment checks. It has one more constant than FeaturesResult.Status:
     * paymentNotUpdatedRecently, which the conversion below never produces.
     */
    enum ValidPayment {
        yes,
        no,
        tooManyDevices,
        paymentExpired,
        paymentNotUpdatedRecently;

        /**
         * Maps by case: yes to yes, no to no, tooManyDevices to tooManyDevices, expired to
         * paymentExpired. A null status throws NullPointerException, because switching on a null
         * enum does so.
         */
        public static ValidPayment fromFeaturesResultStatus(FeaturesResult.Status status) {
            switch (status) {
                case yes:
                    return yes;
                case no:
                    return no;
                case tooManyDevices:
                    return tooManyDevices;
                case expired:
                    return paymentExpired;
                // Every current FeaturesResult.Status constant has its own case, so null is
                // returned only for a constant added to that enum later.
                default:
                    return null;
            }
        }
    }

    /**
     * Values for the status parameter of update-payment.
     */
    enum UpdatePaymentStatus {valid, finished}

    /* API */
    @Description({"Load subscription features for account checking all account's purchases.<br/>",
            "No detailed subscriptions information is returned by this API method.<br/>",
            Const.base_get_features_description})
    @Command("get-features")
    @Blockable(FeaturesResult.BlockableBuilder.class)
    @Authorisation(value = Authorisation.Type.user)
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.GetFeatures, generateSwagger = SwaggerOp.GenSwagger.yes)
    @NonNull
    FeaturesResult getFeatures(
            @Description("Unused")
            @Example("OFFICESUITE_NOW")
            @Param(value = "product") @NonNull String product);

    /**
     * Unlike get-features, which has one product parameter, this takes a list of in-app ids and
     * returns them grouped in BulkFeatureResult; its inapps map is keyed by the requested ids.
     */
    @Description({"Load subscription features for account (<i>account</i> header) and inApp items (<i>in-app-items</i> param).</br>",
            "No detailed subscriptions information is returned by this API method.<br/>",
            Const.base_get_features_description,
            "<a href='https://tracker.example/browse/MSC-429'>Task in Jira</a><br/>"})
    @Command("get-bulk-features")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.GetFeatures, generateSwagger = SwaggerOp.GenSwagger.yes)
    @NonNull
    BulkFeatureResult getBulkFeatures(
            @Description("Unused")
            @Example("OFFICESUITE_NOW")
            @Param(value = "product") @NonNull String product,
            @Description("List of ids for inApp items, for which to return features.")
            @Example("['in.app.1', 'in.app.2']")
            @Param(value = "in-app-items") List<String> inApps);

    /**
     * Same result type as get-bulk-features but with an extra list of payment ids.
     * BulkFeatureResult has no payments map, so the caller reads the result only through user and
     * inapps.
     */
    @Description({"Load features for account (<i>account</i> header), inApp items (<i>in-app-items</i> param) ",
            " and payments (<i>payments</i> param).<br/>",
            Const.base_get_features_description})
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.GetFeatures, generateSwagger = SwaggerOp.GenSwagger.yes)
    @Command("get-all-features")
    @NonNull
    BulkFeatureResult getAllFeatures(
            @Description("Unused")
            @Example("OFFICESUITE_NOW")
            @Param(value = "product") @NonNull String product,
            @Description("List of ids for inApp items, for which to return features.")
            @Example("['in.app.1', 'in.app.2']")
            @Param(value = "in-app-items") List<String> inApps,
            @Description("List of payment ids, for which to return features.")
            @Example("[pmtid1, pmtid1]")
            @Param(value = "payments") List<String> payments);

    /**
     * Overloads getFeatures with a second String parameter; Java picks between the two by argument
     * count, while the command names differ. Its description uses the variant that leaves out the
     * slot-occupying text.
     */
    @Description({"Load features for specified in-app (<i>inappid</i>) parameter.<br/>",
            Const.features_no_occupy_slot_description})
    @Command("get-features-inapp")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.GetFeatures, generateSwagger = SwaggerOp.GenSwagger.yes)
    @NonNull
    FeaturesResult getFeatures(
            @Description("Unused")
            @Example("OFFICESUITE_NOW")
            @Param(value = "product") @NonNull String product,
            @Description("In-app item, for which to return features.")
            @Example("com.fenlerel.office.oneoff")
            @Param(value = "inappid") @NonNull String inAppId);

    /**
     * Takes a single ExtendedFeaturesRequest instead of separate parameters and returns
     * ExtendedFeaturesResult, whose four collections are non-null on a fresh instance;
     * collectAllFeatureResults then gives one list across all of them.
     */
    @Description({"Load extended features for account (<i>account</i> header), ",
            "inApp items (<i>inApps</i> param), subscription keys (<i>subKeys</i> param), ",
            "payments (<i>paymentIds</i> param) and features (<i>features</i> param).<br/>",
            "Detailed subscription information is returned by this API method.<br/>",
            "<a href='https://tracker.example/browse/MSC-1426'>Task in Jira</a><br/>",
            Const.base_get_features_description})
    @Command("get-extended-features")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.GetFeatures, generateSwagger = SwaggerOp.GenSwagger.yes)
    @NonNull
    ExtendedFeaturesResult getExtendedFeatures(
            @Description("Object containing product, inapps and keys for which the client would like to obtain information")
            @Param(value = "extended-features-request") ExtendedFeaturesRequest request);

    @Description("Retrieve list of all channel products associated with the caller device.<br/>\n" +
            "<a href='https://tracker.example/browse/MSC-2136'>Task in Jira</a>\n")
    @Command("get-channel-products")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.Settings, generateSwagger = SwaggerOp.GenSwagger.yes)
    @NonNull
    List<ChannelProductActivation> getChannelProducts(
            @Description("Request, leave null for now")
            @Param(value = "request") @Nullable ChannelProductsRequest request);

    /**
     * Returns PricingPlanConfigs rather than PricingInfo; the product parameter carries no
     * nullability mark, unlike the inApps list's neighbours in other commands.
     */
    @Description("Retrieve detailed information about pricing plans based on in-app ids array")
    @Command("get-plans-by-inapps")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.Settings)
    @NonNull
    PricingPlanConfigs getPlansByInApps(
            @Description("Unused parameter")
            @Example("OFFICESUITE_NOW")
            @Param(value = "product") String product,
            @Description("List of in-app item ids")
            @Example("['a.b.c', 'd.e.f']")
            @Param(value = "inapps") List<String> inApps);

    /**
     * Returns ValidPaymentStatus, whose status uses the ValidPayment enum;
     * ValidPayment.fromFeaturesResultStatus above converts a FeaturesResult.Status into that enum.
     */
    @Description("Returns payments' status of the authorised user checking amongst all user's purchases.")
    @Command("has-valid-payment")
    @Authorisation(value = Authorisation.Type.user)
    @Blockable(ResultBuilder.ValidPaymentStatus.class)
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.Info, generateSwagger = SwaggerOp.GenSwagger.yes)
    @NonNull
    ValidPaymentStatus hasValidPayment(
            @Description("Unused")
            @Example("OFFICESUITE_NOW")
            @Param(value = "product-id") @NonNull String productId);

    /**
     * Takes one PaymentIn and returns one SavePaymentResult; its description is the shared
     * Const.save_payment_description.
     */
    @Description(Const.save_payment_description)
    @Command("save-payment")
    @Authorisation(value = Authorisation.Type.user)
    @Blockable(ResultBuilder.SavePaymentResult.class)
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.Save, generateSwagger = SwaggerOp.GenSwagger.yes)
    @NonNull
    SavePaymentResult savePayment(
            @Description("Payment information provided by the client app")
            @Param("payment") @Zip @NonNull PaymentIn paymentIn);

    /**
     * List form of save-payment returning a map of results; its description wraps the same shared
     * text with lines of its own.
     */
    @Description({"Saves multiple payments",
            Const.save_payment_description,
            "Returns map - paymentId to SavePaymentResult"})
    @Command("save-payments")
    @Authorisation(value = Authorisation.Type.user)
    @Blockable(ResultBuilder.SavePaymentResult.class)
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.Save, generateSwagger = SwaggerOp.GenSwagger.yes)
    @NonNull
    Map<String, SavePaymentResult> savePayments(
            @Description("List of payments' information provided by the client app")
            @Param("payments") @Zip @NonNull List<PaymentIn> paymentIn);

    @Description("This API method is not implemented. Intended to update payment with parameter <i>payment</i> " +
            "using the passed <i>status</i> parameter")
    @Command("update-payment")
    @Authorisation(value = Authorisation.Type.user)
    @Blockable(ResultBuilder.Void.class)
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.Save, generateSwagger = SwaggerOp.GenSwagger.yes)
    @Nullable
    Void updatePayment(
            @Description("MS Connect payment id")
            @Example("1234567890")
            @Param(value = "payment") @NonNull String paymentId,
            @Description("Update payment status")
            @Example("valid")
            @Param(value = "status") @NonNull UpdatePaymentStatus status);

    @Description("Method to extract information about payments of the current user filtered by <i>filter</i> parameter")
    @Command("load-payments-info")
    @Blockable(ResultBuilder.EmptyList.class)
    @Authorisation(value = Authorisation.Type.user)
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Info)
    @NonNull
    List<PaymentInfo> loadPaymentsInfo(
            @Description("filter payments returned")
            @Param("filter") @Nullable PaymentsFilter paymentsFilter);

    @Description("Method to extract information about a payment of the current user")
    @Command("load-payment-info")
    @Blockable(ResultBuilder.Void.class)
    @Authorisation(value = Authorisation.Type.user)
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Info)
    @NonNull
    PaymentInfo loadPaymentInfo(
            @Description("string id of the payment")
            @Example("1234567890")
            @Param(value = "payment") @NonNull String paymentId);

    @Description("Returns pricing plan information for requested in-app (<i>inAppIds</i> parameter) items list.<br/>\n" +
            "<a href='https://tracker.example/wiki/spaces/MSC/pages/35586338/Integration+of+PayPro+as+a+new+store#IntegrationofPayProasanewstore-payments#get-pricing-info'>Docs in Confluence</a>\n" +
            "<a href='https://tracker.example/browse/MSC-4217'>Task in Jira</a>\n"
    )
    @Command("get-pricing-info")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.Settings)
    @NonNull
    PricingInfo getPricingInfo(
            @Description("Array of in-app item ids")
            @Example("[in.app.id.1, in.app.id.2]")
            @Param(value = "inAppIds") @NonNull List<String> inAppIds);

    @Description("Determines pricing plans selling options for the clients.<br/>\n" +
            "For each of the requested in-app items, MS Connect will calculate if its corresponding pricing plan give more or less\n" +
            "benefits comparing to the active subscription of the user.<br/>\n" +
            "If the benefits are more - <b>upgrade</b> status will be returned.<br/>\n" +
            "If all the benefits are already given by at least one active subscription\n" +
            "that will auto renew or will not expire in the next 30 days - <b>no</b> status will be returned.<br/>\n" +
            "In case the pricing plan benefits are not a superset of the existing subscriptions - <b>simple</b> is returned.<br/>\n" +
            "<a href='https://tracker.example/wiki/spaces/MSC/pages/35586356/Pricing+Plans+Selling+Options'>Docs in confluence</a><br/>\n" +
            "<a href='https://tracker.example/browse/MSC-3368'>Task in Jira</a>\n" +
            "")
    @Command("can-offer-pricing-plans")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.Info, generateSwagger = SwaggerOp.GenSwagger.yes)
    @NonNull
    CanOfferPricingPlansResponse canOfferPricingPlans(
            @Description("request item containing in-app item ids which selling options should be returned")
            @Param("request") @NonNull CanOfferPricingPlansRequest request);

}
