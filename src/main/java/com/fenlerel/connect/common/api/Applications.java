/*
 * Declares the remote commands a client can call under the applications path, together with the
 * request and response beans those commands carry. Each interface method is bound to a command
 * name through its annotations, and a caller gets results back as the declared return type;
 * commands declared as returning Void can only ever yield null. The nested bean classes are
 * mutable holders whose field annotations describe each value and give a sample. Message is the
 * one bean that does real work: it turns a stored promo message into a PushMessage for a device or
 * a topic. Several beans also have a constructor whose String argument is never read; these build
 * filled-in sample trees by nesting one another.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.IosSubscriptionOfferSignature;
import com.fenlerel.connect.common.io.Blockable;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.ResultBuilder;
import com.fenlerel.connect.common.io.Server;
import com.fenlerel.connect.common.io.Transactionless;
import com.fenlerel.connect.common.io.Zip;
import com.fenlerel.connect.common.push.PushMessage;
import com.fenlerel.connect.common.push.PushMessageNotification;
import com.fenlerel.connect.common.swagger.SwaggerOp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sets generateSwagger to no for the interface as a whole, while most commands set it to yes on
 * their own annotation; getProductPricing is the one command that sets no generateSwagger value of
 * its own.
 */
@SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.no)
@Path("applications")
@Server(resource = "/api", value = Server.Type.connect)
public interface Applications {

    /**
     * Nested classes in an interface are implicitly public and static, so these constants are
     * reachable as Applications.Categories without any instance.
     */
    class Categories {
        public static final String DESCRIPTION_POLL_MSG = "Returns promo messages from the  configured campaigns in ms-connect:<br/>\n" +
                "Messages are filtered by:<br/>\n" +
                "<ul>\n" +
                "<li>application id (header)</li>\n" +
                "<li>group parameter</li>\n" +
                "<li>country code (provided by App Engine standard headers)</li>\n" +
                "<li>language (provided as a header 'lang')</li>\n" +
                "<li>client version</li>\n" +
                "<li>lang header</li>\n" +
                "</ul>\n" +
                "Only messages that are active at the moment or in the future are returned\n";

        /**
         * Each category string is referenced by the category attribute of several commands: Emails
         * by five, DevicesAndTokens by five, Promo by the two poll commands and Aux by five, so
         * renaming a value regroups every command that uses it.
         */
        public static final String Emails = "Emails";
        public static final String DevicesAndTokens = "DevicesAndTokens";
        public static final String Promo = "Promo";
        public static final String Aux = "Aux";
    }

    /**
     * Request for addEmailToContactsList, holding an address and the list it should be added to.
     */
    @Description("Request descriptor")
    class AddEmailToContactsListRequest {

        /**
         * Serves both as the sample for listId and as the default list chosen by the one-argument
         * constructor, so a new value changes both at once.
         */
        public static final String MAC_NEWSLETTER = "mac-newsletter";

        @Description("Email to add to the SendGrid list")
        @Example(builder = Example.EmailBuilder.class)
        private String email;

        /**
         * Stored exactly as given; neither the constructors nor the setter check it against
         * MAC_NEWSLETTER.
         */
        @Description("Name of the list. Currently the only supported list in ms-connect is 'mac-newsletter'")
        @Example(MAC_NEWSLETTER)
        private String listId;

        /**
         * Leaves email and listId null until the setters fill them in.
         */
        public AddEmailToContactsListRequest() {
        }

        /**
         * Defaults the list to MAC_NEWSLETTER, so new AddEmailToContactsListRequest(address) is
         * the same as passing MAC_NEWSLETTER to the two-argument form.
         */
        public AddEmailToContactsListRequest(String email) {
            this.email = email;
            this.listId = MAC_NEWSLETTER;
        }

        /**
         * Takes listId as given, including null, with no fallback to MAC_NEWSLETTER.
         */
        public AddEmailToContactsListRequest(String email, String listId) {
            this.email = email;
            this.listId = listId;
        }

        public String getEmail() {
            return email;
        }

        public String getListId() {
            return listId;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setListId(String listId) {
            this.listId = listId;
        }

        @Override
        public String toString() {
            // Prints only the email, so two requests that differ only in listId give the same
            // text.
            return "AddEmailToContactsListRequest{" +
                    "email='" + email + '\'' +
                    '}';
        }
    }

    /**
     * Anonymous command; the Void return means a caller gets null when it completes and learns
     * nothing else from the result.
     */
    @Command("add-email-to-contacts-list")
    @Description("<div><a href='https://issues.example/browse/MSC-5816'>MSC-5816</a></div>\n" +
            "Client applications can show UI, prompting users to subscribe to a newsletter by email address.\n" +
            "<br/>\n" +
            "These emails are added in a list in SendGrid and can be potentially used for future marketing campaigns.\n")
    @SwaggerOp(category = Categories.Emails, auth = SwaggerOp.AuthType.anonymous, generateSwagger = SwaggerOp.GenSwagger.yes)
    Void addEmailToContactsList(@Param("request") @Description("Request descriptor") AddEmailToContactsListRequest request);

    /**
     * Promo message as returned by the poll commands, and the source from which convertToPush
     * builds a PushMessage.
     */
    @Description("Message descriptor")
    class Message {
        /**
         * Primitive, so it is 0 whenever it is not set; only the thirteen-argument constructor and
         * setId assign it.
         */
        @Description("Push message data id")
        @Example(builder = Example.LargeLong.class)
        private long id;

        @Description("Promo campaign title")
        @Example("Promo campaign title 1")
        private String title;

        @Description("Promo campaign subtitle")
        @Example("Promo campaign subtitle")
        private String subtitle;

        @Description("Primary message")
        @Example("Primary message")
        private String message;

        /**
         * convertToPush copies this map, so it must be non-null before any conversion; the copy
         * keeps the stored map unchanged by the keys added there.
         */
        @Description("Message payload")
        @Example("{'a':'b'}")
        private Map<String, String> payload;

        /**
         * convertToPush calls getTime on this date, so it must be set before conversion, as must
         * activeTo.
         */
        @Description("Campaign active-from date")
        @Example(builder = Example.DateBuilder.class)
        private Date activeFrom;

        @Description("Campaign active-to date")
        @Example(builder = Example.DateBuilder.class)
        private Date activeTo;

        @Description("Trigger")
        @Example("fixed")
        private String trigger;

        @Description("Trigger ID (fixed, recurring, deep-link)")
        @Example("fixed")
        private String triggerId;

        /**
         * The loop fields are boxed Integers, so null means unset rather than zero, and unboxing a
         * null one would throw.
         */
        @Description("Number of loops")
        @Example("100")
        private Integer loops;

        @Description("Loops interval in days")
        @Example("30")
        private Integer daysInterval;

        @Description("Duration of loop in hours")
        @Example("24")
        private Integer durationHours;

        /**
         * Stored as given; nothing in this class reads it.
         */
        @Description("Message groups - promo, engage, etc ...")
        @Example("[promo]")
        private List<String> messageGroups;

        /**
         * Leaves every field at its default: id 0 and all object fields null, which convertToPush
         * cannot handle until payload and both dates are set.
         */
        public Message() {
        }

        /**
         * Hands the static form a fresh empty map, so its custom-data step is always skipped and
         * only the payload plus the two dates reach the message.
         */
        public PushMessage convertToPush(String destination, boolean android, boolean addHeaders) {
            return convertToPush(destination, this, new HashMap(), android, addHeaders);
        }

        /**
         * Same conversion with caller-supplied extra data; customData must not be null, and an
         * empty map behaves exactly like convertToPush.
         */
        public PushMessage convertToTopicPush(String destination, Map<String, String> customData, boolean android, boolean addHeaders) {
            return convertToPush(destination, this, customData, android, addHeaders);
        }

        public Date getActiveFrom() {
            return this.activeFrom;
        }

        public Date getActiveTo() {
            return this.activeTo;
        }

        public Integer getDaysInterval() {
            return this.daysInterval;
        }

        public Integer getDurationHours() {
            return this.durationHours;
        }

        public long getId() {
            return this.id;
        }

        public Integer getLoops() {
            return this.loops;
        }

        public String getMessage() {
            return this.message;
        }

        public List<String> getMessageGroups() {
            return this.messageGroups;
        }

        public Map<String, String> getPayload() {
            return this.payload;
        }

        public String getSubtitle() {
            return this.subtitle;
        }

        public String getTitle() {
            return this.title;
        }

        public String getTrigger() {
            return this.trigger;
        }

        public String getTriggerId() {
            return this.triggerId;
        }

        public void setActiveFrom(Date activeFrom) {
            this.activeFrom = activeFrom;
        }

        public void setActiveTo(Date activeTo) {
            this.activeTo = activeTo;
        }

        public void setDaysInterval(Integer daysInterval) {
            this.daysInterval = daysInterval;
        }

        public void setDurationHours(Integer durationHours) {
            this.durationHours = durationHours;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setLoops(Integer loops) {
            this.loops = loops;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setMessageGroups(List<String> messageGroups) {
            this.messageGroups = messageGroups;
        }

        public void setPayload(Map<String, String> payload) {
            this.payload = payload;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTrigger(String trigger) {
            this.trigger = trigger;
        }

        public void setTriggerId(String triggerId) {
            this.triggerId = triggerId;
        }

        /**
         * Sets only the title; id stays 0 and payload and dates stay null.
         */
        public Message(String title) {
            this.title = title;
        }

        /**
         * Builds the push in a fixed order: a data map from the payload plus both dates, the base
         * message, optional custom data, optional headers, then notification settings that depend
         * on the platform flag.
         */
        public static PushMessage convertToPush(String destination, Message promoMessage, Map<String, String> customData, boolean android, boolean addHeaders) {
            // The HashMap copy constructor throws NullPointerException on a null map, so payload
            // is required; the raw Map type is what lets Long values go into a map typed for
            // strings.
            Map data = new HashMap(promoMessage.getPayload());
            // Both dates go in as epoch milliseconds, e.g. a Date one second after the epoch
            // becomes the Long 1000; a payload key named activeFrom or activeTo is overwritten
            // because these puts come after the copy.
            data.put("activeFrom", Long.valueOf(promoMessage.getActiveFrom().getTime()));
            data.put("activeTo", Long.valueOf(promoMessage.getActiveTo().getTime()));
            // Title, subtitle and message are passed in that order together with the merged data
            // map; subtitle may be null here, since two of the constructors never set it.
            PushMessage pushMessage = PushMessage.simple(destination, promoMessage.getTitle(), promoMessage.getSubtitle(), promoMessage.getMessage(), data);
            // isEmpty is called before anything is added, so a null customData throws here, while
            // an empty map just skips the call.
            if (!customData.isEmpty()) {
                pushMessage.addCustomData(customData);
            }
            // Headers are added before the notification is set, and the same android flag is
            // passed so the headers match the branch chosen below.
            if (addHeaders) {
                pushMessage.addCustomHeaders(android);
            }
            // On Android the notification is replaced by a new PushMessageNotification; the other
            // branch edits the one already attached, so it needs PushMessage.simple to have
            // attached one or getNotification would return null.
            if (android) {
                pushMessage.setNotification(new PushMessageNotification());
            } else {
                // The badge is set as the string "1", not a number, and the sound to a fixed name,
                // on each non-Android push.
                pushMessage.getNotification().setBadge("1");
                pushMessage.getNotification().setSound("UILocalNotificationDefaultSoundName");
            }
            return pushMessage;
        }

        /**
         * Stores every argument as the same reference, with no copies and no null checks, so later
         * changes to the passed payload or list show through this object.
         */
        public Message(long id, String title, String subtitle, String message, Map<String, String> payload, Date activeFrom, Date activeTo, String trigger, String triggerId, Integer loops, Integer daysInterval, Integer durationHours, List<String> messageGroups) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.message = message;
            this.payload = payload;
            this.activeFrom = activeFrom;
            this.activeTo = activeTo;
            this.trigger = trigger;
            this.triggerId = triggerId;
            this.loops = loops;
            this.daysInterval = daysInterval;
            this.durationHours = durationHours;
            this.messageGroups = messageGroups;
        }

        /**
         * Leaves id 0 and subtitle, trigger, triggerId, loops, daysInterval, durationHours and
         * messageGroups null; it still sets everything convertToPush needs.
         */
        public Message(String title, String message, Map<String, String> payload, Date activeFrom, Date activeTo) {
            this.title = title;
            this.message = message;
            this.payload = payload;
            this.activeFrom = activeFrom;
            this.activeTo = activeTo;
        }
    }

    @Command("poll-messages")
    @Description(Categories.DESCRIPTION_POLL_MSG)
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.Promo, generateSwagger = SwaggerOp.GenSwagger.yes)
    public @NonNull
    @Blockable(ResultBuilder.EmptyList.class)
    List<Message> pollMessages(@Description("logical group")
                               @Example("promo")
                               @Param("group") @NonNull String group,
                               @Description("maximum number of messages. enter 0 to return all messages")
                               @Example("10")
                               @Param("limit") int limit);

    /**
     * The parameter keeps the name group even though it takes a list here, so the name alone does
     * not show which of the two poll commands a request targets.
     */
    @Command("poll-messages-multi-groups")
    @Description(Categories.DESCRIPTION_POLL_MSG)
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.Promo, generateSwagger = SwaggerOp.GenSwagger.yes)
    public @NonNull
    @Blockable(ResultBuilder.EmptyList.class)
    List<Message> pollMessagesMultiGroups(@Description("array of logical groups")
                                          @Example("[promo, engage]")
                                          @Param("group") @NonNull List<String> groups,
                                          @Description("maximum number of messages. enter 0 to return all messages")
                                          @Example("10")
                                          @Param("limit") int limit);

    /**
     * Pricing for a single selection inside a product; billing and display amounts form two
     * parallel sets, and every value is a boxed Float that stays null unless set, with no
     * arithmetic done here.
     */
    @Description("Data")
    class SelectionPricingData {
        @Description("Product name.")
        @Example("Product name")
        private String name;
        @Description("Billing price before discount.")
        @Example("0.1")
        private Float billingPriceBeforeDiscount;
        @Description("Billing discount.")
        @Example("0.1")
        private Float billingDiscount;
        @Description("Billing price with discount.")
        @Example("0.1")
        private Float billingPrice;
        @Description("Billing taxes.")
        @Example("0.1")
        private Float billingTaxes;
        @Description("Billing price with taxes.")
        @Example("0.1")
        private Float billingPriceWithTaxes;
        @Description("Billing unit price.")
        @Example("0.1")
        private Float billingUnitPrice;
        @Description("Display price before discount.")
        @Example("0.1")
        private Float displayPriceBeforeDiscount;
        @Description("Display discount.")
        @Example("0.1")
        private Float displayDiscount;
        @Description("Display price with discount.")
        @Example("0.1")
        private Float displayPrice;
        @Description("Display taxes.")
        @Example("0.1")
        private Float displayTaxes;
        @Description("Display price with taxes.")
        @Example("0.1")
        private Float displayPriceWithTaxes;
        @Description("Display unit price.")
        @Example("0.1")
        private Float displayUnitPrice;
        /**
         * Boxed Long, so null means no quantity was given.
         */
        @Description("Quantity.")
        @Example("2")
        private Long quantity;

        /**
         * Leaves every field null.
         */
        public SelectionPricingData() {
        }

        public Float getBillingDiscount() {
            return this.billingDiscount;
        }

        public Float getBillingPrice() {
            return this.billingPrice;
        }

        public Float getBillingPriceBeforeDiscount() {
            return this.billingPriceBeforeDiscount;
        }

        public Float getBillingPriceWithTaxes() {
            return this.billingPriceWithTaxes;
        }

        public Float getBillingTaxes() {
            return this.billingTaxes;
        }

        public Float getBillingUnitPrice() {
            return this.billingUnitPrice;
        }

        public Float getDisplayDiscount() {
            return this.displayDiscount;
        }

        public Float getDisplayPrice() {
            return this.displayPrice;
        }

        public Float getDisplayPriceBeforeDiscount() {
            return this.displayPriceBeforeDiscount;
        }

        public Float getDisplayPriceWithTaxes() {
            return this.displayPriceWithTaxes;
        }

        public Float getDisplayTaxes() {
            return this.displayTaxes;
        }

        public Float getDisplayUnitPrice() {
            return this.displayUnitPrice;
        }

        public String getName() {
            return this.name;
        }

        public Long getQuantity() {
            return this.quantity;
        }

        public void setBillingDiscount(Float billingDiscount) {
            this.billingDiscount = billingDiscount;
        }

        public void setBillingPrice(Float billingPrice) {
            this.billingPrice = billingPrice;
        }

        public void setBillingPriceBeforeDiscount(Float billingPriceBeforeDiscount) {
            this.billingPriceBeforeDiscount = billingPriceBeforeDiscount;
        }

        public void setBillingPriceWithTaxes(Float billingPriceWithTaxes) {
            this.billingPriceWithTaxes = billingPriceWithTaxes;
        }

        public void setBillingTaxes(Float billingTaxes) {
            this.billingTaxes = billingTaxes;
        }

        public void setBillingUnitPrice(Float billingUnitPrice) {
            this.billingUnitPrice = billingUnitPrice;
        }

        public void setDisplayDiscount(Float displayDiscount) {
            this.displayDiscount = displayDiscount;
        }

        public void setDisplayPrice(Float displayPrice) {
            this.displayPrice = displayPrice;
        }

        public void setDisplayPriceBeforeDiscount(Float displayPriceBeforeDiscount) {
            this.displayPriceBeforeDiscount = displayPriceBeforeDiscount;
        }

        public void setDisplayPriceWithTaxes(Float displayPriceWithTaxes) {
            this.displayPriceWithTaxes = displayPriceWithTaxes;
        }

        public void setDisplayTaxes(Float displayTaxes) {
            this.displayTaxes = displayTaxes;
        }

        public void setDisplayUnitPrice(Float displayUnitPrice) {
            this.displayUnitPrice = displayUnitPrice;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setQuantity(Long quantity) {
            this.quantity = quantity;
        }

        /**
         * Sample constructor; the argument is not read and every field stays null, so a sample
         * selection carries no values.
         */
        public SelectionPricingData(String sample) {
        }
    }

    /**
     * Pricing for one product in a response, with the same billing and display sets as a selection
     * plus identity fields and a list of selections.
     */
    @Description("Data")
    class ProductPricingData {
        @Description("Product name.")
        @Example("Product name")
        private String name;
        @Description("Applied coupon code.")
        @Example("ABC")
        private String appliedCouponCode;
        @Description("Logo relative path.")
        @Example("path/to/logo")
        private String logoUrl;
        @Description("Product Id.")
        @Example("1")
        private Long productId;
        @Description("Quantity.")
        @Example("5")
        private Long quantity;
        @Description("Billing price before discount.")
        @Example("2.6")
        private Float billingPriceBeforeDiscount;
        @Description("Billing discount.")
        @Example("0.1")
        private Float billingDiscount;
        @Description("Billing price with discount.")
        @Example("2.5")
        private Float billingPrice;
        @Description("Billing taxes.")
        @Example("0.02")
        private Float billingTaxes;
        @Description("Billing price with taxes.")
        @Example("0.0")
        private Float billingPriceWithTaxes;
        @Description("Billing unit price.")
        @Example("2.5")
        private Float billingUnitPrice;
        @Description("Display price before discount.")
        @Example("2.5")
        private Float displayPriceBeforeDiscount;
        @Description("Display discount.")
        @Example("2.5")
        private Float displayDiscount;
        @Description("Display price with discount.")
        @Example("2.5")
        private Float displayPrice;
        @Description("Display taxes.")
        @Example("2.5")
        private Float displayTaxes;
        @Description("Display price with taxes.")
        @Example("2.5")
        private Float displayPriceWithTaxes;
        @Description("Display unit price.")
        @Example("2.5")
        private Float displayUnitPrice;
        /**
         * Starts as an empty list, so getSelections is non-null unless setSelections is given
         * null.
         */
        @Description("Selections cart items.")
        private List<SelectionPricingData> selections = new ArrayList();

        public ProductPricingData() {
        }

        public String getAppliedCouponCode() {
            return this.appliedCouponCode;
        }

        public Float getBillingDiscount() {
            return this.billingDiscount;
        }

        public Float getBillingPrice() {
            return this.billingPrice;
        }

        public Float getBillingPriceBeforeDiscount() {
            return this.billingPriceBeforeDiscount;
        }

        public Float getBillingPriceWithTaxes() {
            return this.billingPriceWithTaxes;
        }

        public Float getBillingTaxes() {
            return this.billingTaxes;
        }

        public Float getBillingUnitPrice() {
            return this.billingUnitPrice;
        }

        public Float getDisplayDiscount() {
            return this.displayDiscount;
        }

        public Float getDisplayPrice() {
            return this.displayPrice;
        }

        public Float getDisplayPriceBeforeDiscount() {
            return this.displayPriceBeforeDiscount;
        }

        public Float getDisplayPriceWithTaxes() {
            return this.displayPriceWithTaxes;
        }

        public Float getDisplayTaxes() {
            return this.displayTaxes;
        }

        public Float getDisplayUnitPrice() {
            return this.displayUnitPrice;
        }

        public String getLogoUrl() {
            return this.logoUrl;
        }

        public String getName() {
            return this.name;
        }

        public Long getProductId() {
            return this.productId;
        }

        public Long getQuantity() {
            return this.quantity;
        }

        public List<SelectionPricingData> getSelections() {
            return this.selections;
        }

        public void setAppliedCouponCode(String appliedCouponCode) {
            this.appliedCouponCode = appliedCouponCode;
        }

        public void setBillingDiscount(Float billingDiscount) {
            this.billingDiscount = billingDiscount;
        }

        public void setBillingPrice(Float billingPrice) {
            this.billingPrice = billingPrice;
        }

        public void setBillingPriceBeforeDiscount(Float billingPriceBeforeDiscount) {
            this.billingPriceBeforeDiscount = billingPriceBeforeDiscount;
        }

        public void setBillingPriceWithTaxes(Float billingPriceWithTaxes) {
            this.billingPriceWithTaxes = billingPriceWithTaxes;
        }

        public void setBillingTaxes(Float billingTaxes) {
            this.billingTaxes = billingTaxes;
        }

        public void setBillingUnitPrice(Float billingUnitPrice) {
            this.billingUnitPrice = billingUnitPrice;
        }

        public void setDisplayDiscount(Float displayDiscount) {
            this.displayDiscount = displayDiscount;
        }

        public void setDisplayPrice(Float displayPrice) {
            this.displayPrice = displayPrice;
        }

        public void setDisplayPriceBeforeDiscount(Float displayPriceBeforeDiscount) {
            this.displayPriceBeforeDiscount = displayPriceBeforeDiscount;
        }

        public void setDisplayPriceWithTaxes(Float displayPriceWithTaxes) {
            this.displayPriceWithTaxes = displayPriceWithTaxes;
        }

        public void setDisplayTaxes(Float displayTaxes) {
            this.displayTaxes = displayTaxes;
        }

        public void setDisplayUnitPrice(Float displayUnitPrice) {
            this.displayUnitPrice = displayUnitPrice;
        }

        public void setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProductId(Long productId) {
            this.productId = productId;
        }

        public void setQuantity(Long quantity) {
            this.quantity = quantity;
        }

        /**
         * Replaces the list reference rather than copying it, so the caller's list becomes this
         * object's list.
         */
        public void setSelections(List<SelectionPricingData> selections) {
            this.selections = selections;
        }

        /**
         * Sample constructor; the argument is not read, and the result holds one selection whose
         * fields are all null.
         */
        public ProductPricingData(String sample) {
            this.selections.add(new SelectionPricingData(""));
        }
    }

    /**
     * Wraps either a pricing response or an error code; nothing here forces exactly one of the two
     * to be set.
     */
    @Description("Success or error response")
    public class GetProductPricingResponseOrError {

        /**
         * Null when no error was recorded, unless a constructor set it.
         */
        @Description("Error code")
        @Example("error")
        private String error;

        @Description("Actual response")
        private GetProductPricingResponse response;

        /**
         * Has getters but no setters, so after construction both values are fixed except through
         * the objects they refer to.
         */
        public String getError() {
            return this.error;
        }

        public GetProductPricingResponse getResponse() {
            return this.response;
        }

        public GetProductPricingResponseOrError() {
        }

        /**
         * Takes both values as given, so a caller may pass both, either or neither.
         */
        public GetProductPricingResponseOrError(GetProductPricingResponse response, String error) {
            this.response = response;
            this.error = error;
        }

        /**
         * Sample constructor; the argument is not read, and it fills both fields, giving a
         * response with one product that holds one empty selection.
         */
        public GetProductPricingResponseOrError(String sample) {
            this.error = "Some error from PayPro (if any)";
            this.response = new GetProductPricingResponse("test");
        }
    }

    /**
     * Pricing result: the customer data that was applied and one ProductPricingData per product.
     */
    @Description("Response")
    class GetProductPricingResponse {
        @Description("Display currency code.")
        @Example("USD")
        private String displayCurrency;
        @Description("Billing currency code.")
        @Example("USD")
        private String billingCurrency;
        @Description("Language code.")
        @Example("en")
        private String language;
        @Description("Billing country code.")
        @Example("GB")
        private String billingCountry;
        @Description("Billing state code.")
        @Example("GB")
        private String billingState;
        @Description("Billing zip code.")
        @Example("1000")
        private String billingZip;
        @Description("Customer IP address.")
        @Example("127.0.0.1")
        private String ipAddress;
        @Description("Country code by customer IP address.")
        @Example("GB")
        private String ipAddressCountry;
        @Description("Payment method id.")
        @Example("2")
        private Long paymentMethod;
        /**
         * Primitive, so it reads false unless set.
         */
        @Description("Use test mode.")
        @Example("false")
        private boolean useTestMode;
        /**
         * Each list starts empty, so its getter returns non-null until a setter replaces it with
         * null.
         */
        @Description("Applied coupon codes, if any of provided couopon codes were not applied they are not included.")
        @Example("[a,b,c]")
        private List<String> appliedCouponCodes = new ArrayList();
        @Description("A list of applied tax names (e.g. VAT for Europe or GST, PST for Canada).")
        @Example("[VAT]")
        private List<String> appliedTaxNames = new ArrayList();
        @Description("A list of calculated product pricings according to customer's data.")
        private List<ProductPricingData> productPricings = new ArrayList();

        public GetProductPricingResponse() {
        }

        public List<String> getAppliedCouponCodes() {
            return this.appliedCouponCodes;
        }

        public List<String> getAppliedTaxNames() {
            return this.appliedTaxNames;
        }

        public String getBillingCountry() {
            return this.billingCountry;
        }

        public String getBillingCurrency() {
            return this.billingCurrency;
        }

        public String getBillingState() {
            return this.billingState;
        }

        public String getBillingZip() {
            return this.billingZip;
        }

        public String getDisplayCurrency() {
            return this.displayCurrency;
        }

        public String getIpAddress() {
            return this.ipAddress;
        }

        public String getIpAddressCountry() {
            return this.ipAddressCountry;
        }

        public String getLanguage() {
            return this.language;
        }

        public Long getPaymentMethod() {
            return this.paymentMethod;
        }

        public List<ProductPricingData> getProductPricings() {
            return this.productPricings;
        }

        public boolean isUseTestMode() {
            return this.useTestMode;
        }

        public void setAppliedCouponCodes(List<String> appliedCouponCodes) {
            this.appliedCouponCodes = appliedCouponCodes;
        }

        public void setAppliedTaxNames(List<String> appliedTaxNames) {
            this.appliedTaxNames = appliedTaxNames;
        }

        public void setBillingCountry(String billingCountry) {
            this.billingCountry = billingCountry;
        }

        public void setBillingCurrency(String billingCurrency) {
            this.billingCurrency = billingCurrency;
        }

        public void setBillingState(String billingState) {
            this.billingState = billingState;
        }

        public void setBillingZip(String billingZip) {
            this.billingZip = billingZip;
        }

        public void setDisplayCurrency(String displayCurrency) {
            this.displayCurrency = displayCurrency;
        }

        public void setIpAddress(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public void setIpAddressCountry(String ipAddressCountry) {
            this.ipAddressCountry = ipAddressCountry;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setPaymentMethod(Long paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        public void setProductPricings(List<ProductPricingData> productPricings) {
            this.productPricings = productPricings;
        }

        public void setUseTestMode(boolean useTestMode) {
            this.useTestMode = useTestMode;
        }

        /**
         * Sample constructor; the argument is not read, and the result holds one sample product
         * with one empty selection.
         */
        public GetProductPricingResponse(String sample) {
            this.productPricings.add(new ProductPricingData(""));
        }
    }

    /**
     * One product line of a pricing request: an id and an optional quantity.
     */
    @Description("Product input")
    class ProductInput {
        @Description("Product id (required).")
        @Example("1")
        private Long productId;
        @Description("Product quantity.")
        @Example("7")
        private Long quantity;

        public ProductInput() {
        }

        public Long getProductId() {
            return this.productId;
        }

        public Long getQuantity() {
            return this.quantity;
        }

        public void setProductId(Long productId) {
            this.productId = productId;
        }

        public void setQuantity(Long quantity) {
            this.quantity = quantity;
        }

        /**
         * Both values are stored as given; null is accepted for either.
         */
        public ProductInput(Long productId, Long quantity) {
            this.productId = productId;
            this.quantity = quantity;
        }

        /**
         * Sample constructor; the argument is not read, and every instance built this way has
         * product 71234 and quantity 3.
         */
        public ProductInput(String sample) {
            this.productId = 71234L;
            this.quantity = 3L;
        }
    }

    /**
     * Input to getProductPricing: customer details, optional coupon codes and the products to
     * price.
     */
    @Description("Request")
    class GetProductPricingRequest {
        @Description("Currency code. Detected based on BillingCountry if omitted.")
        @Example("BGN")
        private String currency;
        @Description("Language code.")
        @Example("BG")
        private String language;
        @Description("Billing country code. Detected based on IpAddress if omitted.")
        @Example("BG")
        private String billingCountry;
        @Description("Billing state code.")
        @Example("BG")
        private String billingState;
        @Description("Billing zip code.")
        @Example("1000")
        private String billingZip;
        /**
         * Boxed, so null means the value was not given.
         */
        @Description("Payment method id. Defaults to Credit Card.")
        @Example("1")
        private Long paymentMethod;
        /**
         * Primitive, so it is false unless set.
         */
        @Description("Use test mode.")
        @Example("false")
        private boolean useTestMode;
        @Description("Test mode secret key.")
        @Example("xxx")
        private String secretKey;
        /**
         * Unlike products, not initialized, so getCouponCodes returns null until setCouponCodes is
         * called.
         */
        @Description("Coupon codes to apply.")
        @Example("['123','456']")
        private List<String> couponCodes;
        /**
         * Starts empty, so a request built with the no-argument constructor carries no products
         * until some are added or set.
         */
        @Description("Products list.")
        private List<ProductInput> products = new ArrayList();

        public GetProductPricingRequest() {
        }

        public String getBillingCountry() {
            return this.billingCountry;
        }

        public String getBillingState() {
            return this.billingState;
        }

        public String getBillingZip() {
            return this.billingZip;
        }

        public List<String> getCouponCodes() {
            return this.couponCodes;
        }

        public String getCurrency() {
            return this.currency;
        }

        public String getLanguage() {
            return this.language;
        }

        public Long getPaymentMethod() {
            return this.paymentMethod;
        }

        public List<ProductInput> getProducts() {
            return this.products;
        }

        public String getSecretKey() {
            return this.secretKey;
        }

        public boolean isUseTestMode() {
            return this.useTestMode;
        }

        public void setBillingCountry(String billingCountry) {
            this.billingCountry = billingCountry;
        }

        public void setBillingState(String billingState) {
            this.billingState = billingState;
        }

        public void setBillingZip(String billingZip) {
            this.billingZip = billingZip;
        }

        public void setCouponCodes(List<String> couponCodes) {
            this.couponCodes = couponCodes;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setPaymentMethod(Long paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        public void setProducts(List<ProductInput> products) {
            this.products = products;
        }

        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }

        public void setUseTestMode(boolean useTestMode) {
            this.useTestMode = useTestMode;
        }

        /**
         * Sample constructor; the argument is not read, and it adds three identical inputs, giving
         * three entries each with product 71234 and quantity 3.
         */
        public GetProductPricingRequest(String sample) {
            this.products.add(new ProductInput(""));
            this.products.add(new ProductInput(""));
            this.products.add(new ProductInput(""));
        }
    }

    /**
     * The only command here whose own SwaggerOp sets no generateSwagger value; it returns the
     * wrapper, so a caller must check which of error or response is set.
     */
    @Description("Please check MSC-4217\n")
    @Command("get-paypro-product-pricing")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.Aux)
    GetProductPricingResponseOrError getProductPricing(@Param("request") @Description("PayPro request") GetProductPricingRequest request);

    @Command("log")
    @Description("Used internally by Cloudflare workers logging\n")
    @Transactionless
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.Aux, generateSwagger = SwaggerOp.GenSwagger.yes)
    Void logData(@Param("log") @Description("Lines to log") @Example("[line1, line2]") List<String> data);

    /**
     * Takes a Set, so an address listed twice reaches the command once; the limit of five stated
     * in the description is not checked by this declaration.
     */
    @Command("send-windows-download-link")
    @Description("Sends emails to the provided email addresses with the \"win-download\" template\n" +
            "The template is currently part of the ms-connect template library and not SendGrid\n")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.Emails, generateSwagger = SwaggerOp.GenSwagger.yes)
    public @NonNull
    @Blockable(ResultBuilder.Void.class)
    Void sendWindowsDownloadLink(@Param("emails")
                                 @Example("[email1@mail.example, email2@mail.example]")
                                 @Description("List of emails. No more than 5 per request.") @NonNull Set<String> emails);

    /**
     * This method updates the stored firebase notification token of the client device with the new one.
     * Used primarily by Android devices
     * @param token
     */
    @Command("update-notification-token")
    @Description("This method updates the stored firebase notification token of the client device with the new one.\n" +
            "Used primarily by Android devices\n")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.DevicesAndTokens, generateSwagger = SwaggerOp.GenSwagger.yes)
    Void updateNotificationToken(@Param("token")
                                 @Example(builder = Example.UUIDBuilder.class)
                                 @Description("New firebase push notification token") String token);

    @Blockable(ResultBuilder.Void.class)
    @Command("change-push-token")
    @Description("This method is used then the client device installation ID is changed for any reason.\n<br/>\n" +
            "Server retrieves the AppDeviceInfo object based on the parameter \"old-token\" and \"renames\" the ID to the one received in the standart header \"pushtkn\"\n<br/>\n" +
            "Client device installation ID <b>is not supposed</b> to change during the life of an installation (between install and uninstall), however\n" +
            "this method is used by some older Android versions that regenerate their ID\n")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.DevicesAndTokens, generateSwagger = SwaggerOp.GenSwagger.yes)
    public @Nullable
    Void changePushToken(@Param("old-token")
                         @Example(builder = Example.UUIDBuilder.class)
                         @Description("Old token to be renamed") @NonNull String oldToken);

    /**
     * The map travels under the payload parameter with the Zip marker, and its keys are free-form
     * strings such as brand and model.
     */
    @Command("save-device-info")
    @Description("Save or update information about installed client application on a particular device\n" +
            "<br/>\n" +
            "<a href='https://issues.example/wiki/spaces/MSC/pages/35586192/Device+Info'>Docs in confluence</a>\n")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.DevicesAndTokens, generateSwagger = SwaggerOp.GenSwagger.yes)
    public @Nullable
    @Blockable(ResultBuilder.Void.class)
    Void saveDeviceInfo(@Param("payload")
                        @Description("Device info payload")
                        @Example("{brand:Brand, model:Model}")
                        @Zip @NonNull Map<String, String> deviceInfo);

    /**
     * One of the two commands here with no parameters; like the other device commands, its Void
     * result is always null.
     */
    @Command("ping-device")
    @Description("Notifies the ms-connect server that the client device installation is still active to this date\n" +
            "<br/>\n" +
            "The method updates \"last active\" of the AppDeviceInfo object and streams a record into AppDeviceInfoEvents BigQuery table\n")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.DevicesAndTokens, generateSwagger = SwaggerOp.GenSwagger.yes)
    public @Nullable
    @Blockable(ResultBuilder.Void.class)
    Void pingDevice();

    @Command("client-installed")
    @Description("Called after client application installation.\n" +
            "<br/>\n" +
            "Along with the installation ID this methods streams some metadata fields into into BigQuery such as:\n" +
            "<br/>\n" +
            "\"ab_test_group\", \"referrer\", \"download_source\", \"media_source\", \"campaign\", \"medium\",\"ga\", \"gclid\"\n")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.DevicesAndTokens, generateSwagger = SwaggerOp.GenSwagger.yes)
    public @Nullable
    @Blockable(ResultBuilder.Void.class)
    Void clientInstalled(@Param("installation-id")
                         @Description("Installation ID")
                         @Example(builder = Example.UUIDBuilder.class) @NonNull String installationId,
                         @Param("payload")
                         @Description("Payload of the request.\n" +
                                 "Contains keys such as \"ab_test_group\", \"referrer\", \"download_source\", \"media_source\", \"campaign\", \"medium\",\"ga\", \"gclid\"\n")
                         @Example("{referrer:'ref', 'ab_test_group':'group'}") @NonNull Map<String, String> extraData);

    /**
     * The one command declared with application auth; all the other commands set anonymous or user
     * auth in their SwaggerOp.
     */
    @Command("validate-email-address")
    @Description("This method works as a proxy to SendGrid email validation API\n<br/>\n" +
            "Please check: <br/>\n" +
            "https://www.twilio.com/docs/sendgrid/ui/managing-contacts/email-address-validation <br/>\n" +
            "https://issues.example/browse/MSC-4757\n")
    @SwaggerOp(auth = SwaggerOp.AuthType.application, category = Categories.Emails, generateSwagger = SwaggerOp.GenSwagger.yes)
    public EmailValidationResponse validateEmailAddress(@Param("validation-request") @Description("Validation request") EmailValidationRequest email);

    /**
     * Request for validateEmailAddress: the address and a free-text source label.
     */
    @Description("Email validation request")
    class EmailValidationRequest {

        @Description("Email to be validated")
        @Example(builder = Example.EmailBuilder.class)
        private String email;

        @Description("Checkout, SignUp, arbitrary string sent by the client")
        @Example("Checkout")
        private String source;

        /**
         * Leaves both fields null.
         */
        public EmailValidationRequest() {
        }

        /**
         * Defaults the source to "Checkout", the same value used as the field's sample.
         */
        public EmailValidationRequest(String email) {
            this(email, "Checkout");
        }

        /**
         * Stores both values as given, with no checks.
         */
        public EmailValidationRequest(String email, String source) {
            this.email = email;
            this.source = source;
        }

        public String getEmail() {
            return this.email;
        }

        public String getSource() {
            return this.source;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }

    /**
     * Validation result: a Type and, for the suggestion type, a proposed address.
     */
    @Description("Email validation response")
    class EmailValidationResponse {
        /**
         * These shared instances cover four of the five types; there is none for suggestion
         * because that result needs an address, so build it with the two-argument constructor.
         * They have setters, so changing one changes it for every holder.
         */
        public static final EmailValidationResponse valid = new EmailValidationResponse(Type.valid, null);
        public static final EmailValidationResponse invalid = new EmailValidationResponse(Type.invalid, null);
        public static final EmailValidationResponse doubleCheckWithUser = new EmailValidationResponse(Type.doubleCheckWithUser, null);
        public static final EmailValidationResponse unknown = new EmailValidationResponse(Type.unknown, null);

        @Description("Result of the validation")
        @Example("valid")
        private Type type;

        /**
         * Stays null on every shared constant; it is only set by the two-argument constructor or
         * setSuggestion.
         */
        @Description("Suggested email if the supplied email does not look valid. Available only if type == 'suggestion'")
        @Example(builder = Example.EmailBuilder.class)
        private String suggestion;

        /**
         * Leaves type and suggestion null, so a caller must set type before anything reads it.
         */
        public EmailValidationResponse() {
        }

        public String getSuggestion() {
            return this.suggestion;
        }

        public void setSuggestion(String suggestion) {
            this.suggestion = suggestion;
        }

        public Type getType() {
            return this.type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        /**
         * Sample constructor; the argument is not read, and the result equals the content of the
         * shared valid constant but is a separate instance.
         */
        public EmailValidationResponse(String sample) {
            this.type = Type.valid;
            this.suggestion = null;
        }

        /**
         * Used by the shared constants with a null suggestion; a caller building the suggestion
         * case passes the proposed address here.
         */
        public EmailValidationResponse(Type type, String suggestion) {
            this.type = type;
            this.suggestion = suggestion;
        }

        /**
         * Five result kinds; suggestion is the only one that expects the suggestion field to be
         * filled.
         */
        public enum Type {
            valid,
            invalid,
            suggestion,
            doubleCheckWithUser,
            unknown
        }
    }

    /**
     * The sample on the method shows the shape of the returned list: one string per rule.
     */
    @Command("list-access")
    @Description("Retrieve user's access rules\n")
    @Example("['+/c/subscription/create', '+/f/web/*']")
    @SwaggerOp(category = Categories.Aux, generateSwagger = SwaggerOp.GenSwagger.yes, auth = SwaggerOp.AuthType.anonymous)
    List<String> listAccess(@Param("user") @Example("some.admin@company.example")
                            @Description("The email of the administrator") String userEmail);

    @Blockable(ResultBuilder.Void.class)
    @Command("get-ios-signature-for-subscription-offers")
    @Description("Generating a Signature for Subscription Offers")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.Aux, generateSwagger = SwaggerOp.GenSwagger.yes)
    @Transactionless
    public @NonNull
    IosSubscriptionOfferSignature getIosSignatureForSubscriptionOffers(@Param("payload")
                                                                       @Description("payload")
                                                                       @Example("{appBundleID:'',productIdentifier:'',offerIdentifier:'',applicationUsername:''}")
                                                                       @NonNull Map<String, String> payload);

    /**
     * Returns the token as a plain String; the payload map carries the resource value, as in the
     * sample.
     */
    @Command("get-azure-ad-access-token")
    @Description("Create Azure AD access token based on 'resource'\nUsed by Windows devices to operate with Microsoft payments\n")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous, category = Categories.Aux, generateSwagger = SwaggerOp.GenSwagger.yes)
    @Example("eyJ0eXAiOiJ....fklN7fLg")
    @Blockable(ResultBuilder.Void.class)
    @Transactionless
    public @NonNull
    String getAzureAdAccessToken(@Param("payload") @Description("payload") @Example("{resource:'123'}") @NonNull Map<String, String> payload);

    /**
     * Declared with user auth, so it needs a signed-in user; it takes no parameters and its Void
     * result is always null.
     */
    @Command("send-premium-email")
    @Description("Sends an email (template: welcomeToOsPremium) to the current logged-in user after a premium purchase.\n" +
            "<br/>\n" +
            "The template is currently part of ms-connect template library (not SendGrid)\n")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Emails, generateSwagger = SwaggerOp.GenSwagger.yes)
    public @Nullable
    @Blockable(ResultBuilder.Void.class)
    Void sendPremiumEmail();

    @Command("send-premium-email-ex")
    @Description("Sends an email to the current logged-in user after a premium purchase.\n" +
            "<br/>\n" +
            "The template of the email is calculated based on the Pricing Plan that corresponds to the  the in-app-item or activation-key parameters\n")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Emails, generateSwagger = SwaggerOp.GenSwagger.yes)
    public @Nullable
    @Blockable(ResultBuilder.Void.class)
    Void sendPremiumEmailEx(@Param("in-app-item")
                            @Description("in-app item")
                            @Example("com.fenlerel.office.premium.amazon.mixed.y_7trial.m_notrial_4.99.yearly\t") String inAppItem,
                            @Param("activation-key")
                            @Description("activation key")
                            @Example("ABCD-EFGH") String activationKeyCode);
}
