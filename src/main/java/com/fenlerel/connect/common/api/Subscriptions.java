/*
 * Declares the remote subscription API as an interface. Each abstract method is one command, and
 * its annotations carry the command name, the required authorisation, the documentation text,
 * example values and a SwaggerOp category. The nested classes are the request and response beans
 * those commands exchange. Many commands come in pairs: one form is keyed by a numeric
 * subscription id, and a product-keyed twin is marked with the project's own Deprecated
 * annotation. Shared text lives in Const and Categories so that annotations can use it as
 * compile-time constants. Some commands need an earlier call: add-accounts-in-background returns
 * the job id that add-accounts-status takes, and reserve-subscription-key yields the reservation
 * that create-subscription-with-reservation consumes.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.ConsumableType;
import com.fenlerel.connect.common.beans.DeviceType;
import com.fenlerel.connect.common.beans.KeyValidationResponse;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.beans.Platform;
import com.fenlerel.connect.common.beans.SubKeyReservation;
import com.fenlerel.connect.common.beans.SubscriptionAccountJob;
import com.fenlerel.connect.common.beans.SubscriptionAccountStatus;
import com.fenlerel.connect.common.beans.SubscriptionAccountsStatus;
import com.fenlerel.connect.common.beans.SubscriptionKeyRequest;
import com.fenlerel.connect.common.beans.SubscriptionOrigin;
import com.fenlerel.connect.common.beans.UserRole;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Deprecated;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.Server;
import com.fenlerel.connect.common.io.Transactionless;
import com.fenlerel.connect.common.swagger.SwaggerOp;
import com.fenlerel.connect.common.util.SizeUnit;
import com.fenlerel.connect.common.util.UtilLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The type-level annotations give every command below the shared "subscriptions" path, the "/api"
 * resource and the connect server type. This SwaggerOp sets generateSwagger to no. Several methods
 * further down set generateSwagger to yes on their own SwaggerOp, so whether a command gets
 * generated documentation is decided per method.
 */
@Path("subscriptions")
@Server(resource = "/api", value = Server.Type.connect)
@SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.no)
public interface Subscriptions {

    /**
     * Category labels passed to SwaggerOp.category on the commands below. They are static final
     * String literals, so they count as constant expressions, which Java requires for any value
     * written inside an annotation. Renaming a field breaks every annotation that refers to it.
     * Changing a value only changes the label the annotations carry.
     */
    class Categories {
        public static final String Payments = "Payments";
        public static final String MultiSeat = "MultiSeat";
        public static final String Info = "Info";
        public static final String Manage = "Manage";
        public static final String Keys = "Keys";
        public static final String Devices = "Devices";
        /**
         * In this interface only the subscription-event command uses this category.
         */
        public static final String RTDN = "RTDN";
    }

    /**
     * Interface fields are implicitly public static final. This plan id is the Example on
     * create-subscription's plan parameter and the pricing plan set by the sample
     * SubscriptionResult constructor. upgrade-subscription writes the same word as a separate
     * literal, so changing this constant does not change that example.
     */
    String PLAN_BIZ = "business";
    /**
     * Shared Description for the product-id parameters. Some uses prepend "Unused." by string
     * concatenation. Concatenating literals and constants still yields a compile-time constant,
     * which is why those expressions remain legal inside annotations.
     */
    String PRODIDDESC = "Product ID for the subscription.";

    /**
     * Long documentation strings reused by several commands, usually a by-id command and its
     * deprecated by-product twin, so both annotations point at one text. The HTML breaks and
     * newlines are part of the string value itself. Editing a constant changes the documentation
     * of every command that refers to it.
     */
    interface Const {
        String pricing_plan_description = "Unused. The plan for the subscription. Possible values 'business'/'personal','group', etc.";

        String cancel_subscription_description = "Doing nothing.<br/>\n" +
                "Returns information about the subscription or void.\n";

        /**
         * Shared by both savePayment overloads: the deprecated product-only form and the form that
         * also takes a subscription id.
         */
        String save_payment_description = "Saving payment for existing subscription.<br/>\n" +
                "The subscription is requested by its product (deprecated) or by its subscription id.<br/>\n" +
                "Payment information should be passed using the 'payment' parameter.<br/>\n" +
                "For more information check payments#save-payment API method.\n";

        /**
         * Shared by both resetDevices overloads. The three cases it lists map onto the account and
         * device parameters. Of those two, only device is marked Nullable, so the "both empty"
         * case is expressed with an empty account string rather than null.
         */
        String reset_devices_description = "Use this method to remove devices that use the premium features of a subscription.<br/>\n" +
                "If 'account' and 'device' parameters are both not empty - removes specific device.<br/>\n" +
                "If 'account' parameter is no empty - remove devices of specific user.<br/>\n" +
                "If both 'account' and 'device' parameters are empty - remove all devices.\n";

        String create_subscription_description = "Saves information for payment purchased from the client application.<br/>\n" +
                "Supports various payment providers like Google Play, Apple App Store, PayPal, Microsoft Store etc.\n" +
                "This method should be called right after payment provider's purchase is performed.<br/>\n" +
                "The new subscription's master will be the logged-in account.<br/>\n" +
                "Expiration date will correspond to the payment expiration date.<br/>\n" +
                "Creates MS Connect subscription responsible for the free/premium status of the client app.<br/>\n" +
                "In case subscription already exists for this payment based on unique subscription identifier,\n" +
                "MS Connect will extends the current subscription, updating its validity or so.<br/>\n" +
                "If save-payment was already called for this payment, status message will be returned, saying that\n" +
                "payment already exists for this or another user, depending on who is the caller.<br/>\n" +
                "In this method client app specifies the number of users (for business only).<br/>" +
                "Returns information about the new subscription";

        /**
         * Shared by both extendSubscription overloads: the one taking a subscription id plus a
         * key, and the deprecated one taking only the key.
         */
        String extend_subscription_with_key_description = "Extend subscription with subscription key.<br/>\n" +
                "The provided subscription key should be of the same 'plan' as the plan of the logged user subscription.<br/>\n" +
                "The validity of the subscription will be extended with the validity of the key.<br/>\n" +
                "The number of users will be changed to the number of users of the key (if plan is 'business').<br/>\n" +
                "Returns information about the subscription\n";

        /**
         * Shared by the three key-based creation commands: create-subscription-with-key-request,
         * create-subscription-with-reservation and create-subscription-with-key. It matches the
         * three input forms it lists: a single key, a key request, or a reservation.
         */
        String create_subscription_with_key_description = "Create subscription from subscription key for the logged in user.<br/>\n" +
                "Subscription key is passed as single parameter, subscription key request\n" +
                "or through reservation.<br/>\n" +
                "The key itself holds information about the plan, number of users and validity.<br/>\n" +
                "The new subscription's master will be the logged-in account.<br/>\n" +
                "Returns information about the subscription.\n";

        /**
         * Used as the Description of every role parameter in this interface. In each of those
         * signatures the role is annotated Nullable, consistent with the null case this text
         * documents.
         */
        String user_role_description = "The user role to be added to the account/s passed to this method<br/>\n" +
                "Might be null - if so - no user role added\n";

        /**
         * Shared by both removeAccounts overloads. The accountIsMaster error it names is the
         * result when a caller asks to remove the master.
         */
        String remove_accounts_description = "Remove accounts from subscription, if multi-users allowed.<br/>\n" +
                "If requested account for removal is the master of the subscription to be removed from, " +
                "<i>accountIsMaster</i> error is returned.\n";

        /**
         * Shared by four commands: listAccounts and quickList, each in a by-id and a by-product
         * form. All four take a Nullable ListOptions and return PaginatedResults.
         */
        String list_accounts_description = "List accounts from a subscription using pagination.<br/>\n" +
                "This method should be used in order to retrieve large amount of accounts in big business subscriptions.\n";

        /**
         * Shared by both changeAccountsNum overloads. In both, the new limit and a payment are
         * passed together, so the payment is what the limit change is recorded with.
         */
        String change_accounts_num_description = "This method requires valid subscription payment. It actually saves the requested payment " +
                "to existing subscription\nderived from requested product (deprecated) or subscription id.<br/>\n" +
                "The number of the accounts for that subscription will be changed using the requested <i>accounts</i> parameter,\noverriding the existing value inherited from the pricing plan.<br/>\n" +
                "If current subscription has more accounts added than the requested account number value,\n<i>invalidNumberOfAccounts</i> error will be returned.<br/>\n" +
                "For more information about saving the payment check payments#save-payment API method.\n";

        /**
         * Shared by both reserveKey overloads: the one taking a SubscriptionKeyRequest and the one
         * taking a bare key string.
         */
        String reserve_key_description = "Making reservation for requested subscription key.<br/>\n" +
                "The reservation is valid for reservation expiration time defined in the subscription key batch.<br/>\n" +
                "If the current reservations + activations are more than the maximum activations allowed for this key,\n" +
                "<i>subKeyTooManyActivations</i> is returned.\n";

        /**
         * Shared by both meta overloads, which take a String-to-String map and return a Nullable
         * SubscriptionResult.
         */
        String set_sub_meta_description = "Edit subscription metadata.<br/>\n" +
                "Attach key-value pairs to the subscription.<br/>\n" +
                "Use this method to store information about business account.\n";

        /**
         * Both addAccountsStatus overloads append one more sentence to this text, saying how the
         * subscription is chosen. Because the appended part is a literal, the whole expression
         * stays a compile-time constant and can still be an annotation value. The job id they poll
         * is the one returned by an add-accounts-in-background call.
         */
        String add_account_status_description = "Load add-accounts-in-background status.<br/>\n" +
                "The status object contains two arrays:<br/>\n" +
                "    1. pending - the accounts not processed yet<br/>\n" +
                "    2. statuses - little json objects containing the processed account, the processed date and the account job status<br/>\n" +
                "Status of an account is one of the following:<br/>\n" +
                "    <i>added</i>, <i>alreadyPartOfThisSub</i>, <i>alreadyPartOfOtherSub</i>, <i>tooManyAccounts</i>.<br/>\n" +
                "If status = <i>added</i> then the account is now a part of the desired subscription,<br/>\n" +
                "while <i>alreadyPartOfThisSub</i>, <i>alreadyPartOfOtherSub</i> indicate that account is not added.<br/>\n" +
                "Statuses <i>added</i>, <i>alreadyPartOfThisSub</i>, <i>alreadyPartOfOtherSub</i> do not stop the job -<br/>\n" +
                "the rest of the accounts will be eventually added.<br/>\n" +
                "If we reach <i>tooManyAccounts</i> (too many accounts in subscription) - the job stops.<br/>\n" +
                "There are two dates returned with the as well as the pending and processed accounts: started, finished.<br/>\n" +
                "Non-null 'finished' date means that the job will no longer continue,<br/>\n" +
                "either because all accounts are added to the subscription (except for those that already have a sub),<br/>\n" +
                "or because 'tooManyAccounts' reached\",<br/>\n" +
                "Do not call this method too often, if client application needs to show a progress bar,<br/>\n" +
                "loop for status as long as it reaches 'finished' state, but pause (sleep) in-between calls for at lease 500ms.<br/>\n" +
                "Client application might choose not to call the 'status' method at all,<br/>\n" +
                "'add-accounts' job will run as long as it has to, and just listing accounts would show the updates to the subscription.<br/>\n";
    }

    /**
     * Writes the key-value map onto the subscription picked by id. The deprecated meta-set command
     * further down is the same call keyed by product. The two overloads differ only in the first
     * parameter's type, Long versus String. A call passing a bare null literal as the first
     * argument therefore matches both and does not compile; cast it to pick one.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("meta-set-by-subscription")
    @Description(Const.set_sub_meta_description)
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage)
    @Nullable
    SubscriptionResult meta(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription,
                            @NonNull @Param("metadata") @Description("String to string map containing metadata to be attached to the subscription")
                            @Example("{key1:value1, key2:value2}") Map<String, String> metadata);

    /**
     * Takes no arguments, so the account is determined only by the caller's user authorisation.
     * The result is declared NonNull, so an account with no subscriptions has to be represented by
     * an empty list rather than null. It is one of the read commands marked Transactionless.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("list-all-subscriptions")
    @Description("List all account subscriptions")
    @Transactionless
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Info, generateSwagger = SwaggerOp.GenSwagger.yes)
    @NonNull
    List<SubscriptionResult> listAllSubscriptions();

    /**
     * The id-keyed getSubscription. It overloads the deprecated product-keyed form just below, so
     * getSubscription(null) with an untyped null is ambiguous at compile time. The result is
     * Nullable and must be checked before use. Both forms carry Transactionless.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("get-subscription-by-id")
    @Description("Get current account's subscription.<br/>\n\"Includes account data if subscription is master, " +
            "and this account's data - otherwise.\n")
    @Transactionless
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Info, generateSwagger = SwaggerOp.GenSwagger.yes)
    @Nullable
    SubscriptionResult getSubscription(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription);

    /**
     * Product-keyed form kept under the deprecated get-subscription command. Its documented
     * behaviour of returning nothing when several subscriptions share the product is why the
     * result is Nullable and why the id-keyed form above replaces it.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("get-subscription")
    @Deprecated("use get-subscription-by-id")
    @Description("Returns information for one subscription of the requested account and product.<br/>\n" +
            "If there are more than one subscription for the requested product id, no result is returned.<br/>\n" +
            "If the caller account is not part of the subscription, <i>accountNotPartOfThisSub</i> is returned.\n")
    @Transactionless
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Info)
    @Nullable
    SubscriptionResult getSubscription(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product);

    /**
     * Returns every subscription for a product as a NonNull list and has no by-id twin. Unlike the
     * getSubscription pair, it is not marked Transactionless. Per its text, the returned entries
     * leave out features, restrictions and account data, so callers needing those must fetch one
     * subscription at a time.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("get-subscriptions")
    @Description("Returns information for all subscriptions of the requested account and product.<br/>\n" +
            "The result will not include information for subscription's features and restrictions and accounts' data.\n")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Info, generateSwagger = SwaggerOp.GenSwagger.yes)
    @NonNull
    List<SubscriptionResult> getSubscriptions(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product);

    /**
     * Same payment-based creation as create-subscription but without the plan argument; the
     * product id is documented as unused. numberOfUsers is a boxed Integer annotated NonNull, with
     * 0 as its example value. The payment bean is the Payments.PaymentIn type also used by the
     * renew, upgrade and save-payment commands.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("create-new-subscription")
    @Description("Saves information for payment purchased from the client application.<br/>\n" +
            "Supports various payment providers like Google Play, Apple App Store, PayPal, Microsoft Store etc.\n" +
            "This method should be called right after payment provider's purchase is performed.<br/>\n" +
            "The new subscription's master will be the logged-in account.<br/>\n" +
            "Expiration date will correspond to the payment expiration date.<br/>\n" +
            "Creates MS Connect subscription responsible for the free/premium status of the client app.<br/>\n" +
            "In case subscription already exists for this payment based on unique subscription identifier,\n" +
            "MS Connect will extends the current subscription, updating its validity or so.<br/>\n" +
            "If save-payment was already called for this payment, status message will be returned, saying that\n" +
            "payment already exists for this or another user, depending on who is the caller.<br/>\n" +
            "In this method client app specifies the number of users (for business only).<br/>" +
            "Returns information about the new subscription")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.Payments, generateSwagger = SwaggerOp.GenSwagger.yes)
    SubscriptionResult createNewSubscription(@NonNull @Description("Unused." + PRODIDDESC) @Param("product") @Example("OFFICESUITE_NOW") String productId,
                                             @Description("Number of users. Should be null for any plan other than 'business'") @Example("0") @NonNull @Param(value = "num-accounts") Integer numberOfUsers,
                                             @NonNull @Param("payment") @Description("Initial payment information") Payments.PaymentIn payment);

    /**
     * Four-argument create-subscription. It shares its Java name with the two key-based
     * createSubscription overloads further down. Java tells them apart by parameter count and
     * types, so adding or reordering parameters here can change which overload an existing call
     * binds to.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("create-subscription")
    @Description("Saves information for payment purchased from the client application.<br/>\n" +
            "Supports various payment providers like Google Play, Apple App Store, PayPal, Microsoft Store etc.\n" +
            "This method should be called right after payment provider's purchase is performed.<br/>\n" +
            "The new subscription's master will be the logged-in account.<br/>\n" +
            "Expiration date will correspond to the payment expiration date.<br/>\n" +
            "Creates MS Connect subscription responsible for the free/premium status of the client app.<br/>\n" +
            "In case subscription already exists for this payment based on unique subscription identifier,\n" +
            "MS Connect will extends the current subscription, updating its validity or so.<br/>\n" +
            "If save-payment was already called for this payment, status message will be returned, saying that\n" +
            "payment already exists for this or another user, depending on who is the caller.<br/>\n" +
            "In this method client app specifies the number of users (for business only).<br/>" +
            "Returns information about the new subscription")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.Payments)
    SubscriptionResult createSubscription(@NonNull @Description("Unused. " + PRODIDDESC) @Param("product") @Example("OFFICESUITE_NOW") String productId,
                                          @NonNull @Description("Unused. The plan for the subscription. Possible values 'business'/'personal','group', etc.")
                                          @Param("plan") @Example(PLAN_BIZ) String plan,
                                          @Description("Number of users. Should be null for any plan other than 'business'") @Example("0") @NonNull @Param(value = "num-accounts") Integer numberOfUsers,
                                          @NonNull @Param("payment") @Description("Initial payment information") Payments.PaymentIn payment);

    /**
     * Carries no Authorisation annotation, unlike most commands here; its SwaggerOp auth is
     * anonymousOrUser. The result is NonNull. Outcomes other than a successful merge are reported
     * through MergeSubscriptionResult.Type, and the other owner's email and name are only filled
     * for alreadyOwnedByAnotherNamedUser. The device id's example is built by Example.UUIDBuilder
     * and the subscription's by Example.LargeLong.
     */
    @Command("merge-subscription")
    @Description("Instead of calling 'save-payment' to associate anonymous subscription to the current account, " +
            "clients can call this method.<br/>\n" +
            "It merges the requested subscription to the current account.<br/>\n" +
            "If the requested subscription already belongs to this account - result with type <i>alreadyOwnedByThisUser</i> will be returned.<br/>\n" +
            "If the requested subscription belongs to another named account (not anonymous) - result with type " +
            "<i>alreadyOwnedByAnotherNamedUser</i> will be returned.<br/>\n" +
            "If the requested source device is linked to existing anonymous account that is not the master of the requested subscription,\n" +
            "result with type <i>accountIsNotMaster</i> will be returned.<br/>\n" +
            "<a href='https://tracker.example/browse/MSC-2004'>Task in Jira</a>\n")
    @NonNull
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.Payments, generateSwagger = SwaggerOp.GenSwagger.yes)
    MergeSubscriptionResult mergeSubscription(@NonNull @Param("source-device-id") @Description("Id of the device that initiated the purchase of requested subscription")
                                              @Example(builder = Example.UUIDBuilder.class) String deviceId,
                                              @NonNull @Param("subscription") @Description("Id of the subscription to be merged to this account") @Example(builder = Example.LargeLong.class) Long subscription);

    /**
     * Returns a NonNull Boolean, with true as its example. account is NonNull, so the "remove all
     * devices" case from the shared text is selected by an empty account string. device is the one
     * Nullable parameter. The deprecated product-keyed overload below has the same three-argument
     * shape apart from the first parameter's type.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("reset-devices-all-by-subscription")
    @Description(Const.reset_devices_description)
    @Example("true")
    @NonNull
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Devices, generateSwagger = SwaggerOp.GenSwagger.yes)
    Boolean resetDevices(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription,
                         @NonNull @Param("account") @Description("id or email of the account which devices should be removed from requested subscription") @Example("user1@example.com") String account,
                         @Nullable @Param("device") @Description("device that should be removed from requested subscription") @Example("abdcef-012345") String device);

    /**
     * Product-keyed twin of reset-devices-all-by-subscription with the same parameter rules. With
     * both overloads present, resetDevices(null, account, device) using a bare null first argument
     * is ambiguous and does not compile.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("reset-devices-all")
    @Deprecated("use reset-devices-all-by-subscription")
    @Description(Const.reset_devices_description)
    @Example("true")
    @NonNull
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Devices)
    Boolean resetDevices(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                         @NonNull @Param("account") @Description("id or email of the account which devices should be removed from requested subscription") @Example("user1@example.com") String account,
                         @Nullable @Param("device") @Description("device that should be removed from requested subscription") @Example("abdcef-012345") String device);

    /**
     * Declared to return java.lang.Void, whose only possible value is null. The Nullable
     * annotation matches that, and a normal return carries no data for the caller; only an
     * exception could tell the caller something more.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("cancel-only-subscription-by-id")
    @Description("Doing nothing.<br/>\n" +
            "Returns information about the subscription or void.\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage)
    Void cancelOnlySubscription(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription);


    /**
     * Product-keyed twin of cancel-only-subscription-by-id, with the same Void result that can
     * only be null.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("cancel-only-subscription")
    @Deprecated("use cancel-only-subscription-by-id")
    @Description("Doing nothing.<br/>\n" +
            "Returns information about the subscription or void.\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage)
    Void cancelOnlySubscription(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product);

    /**
     * Unlike the cancel-only pair, this pair returns a SubscriptionResult. The result is Nullable,
     * so callers must handle a null return.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("cancel-subscription-by-id")
    @Description("Doing nothing.<br/>\n" +
            "Returns information about the subscription or void.\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage)
    SubscriptionResult cancelSubscription(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription);


    /**
     * Product-keyed twin of cancel-subscription-by-id. Overloading on Long versus String means an
     * untyped null argument is ambiguous between the two.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("cancel-subscription")
    @Deprecated("use cancel-subscription-by-id")
    @Description("Doing nothing.<br/>\n" +
            "Returns information about the subscription or void.\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage)
    SubscriptionResult cancelSubscription(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product);

    /**
     * Void result, so success returns null. numAccounts is a boxed Integer marked NonNull, with 10
     * as its example. Per the shared text, asking for fewer seats than are already used yields
     * invalidNumberOfAccounts: 7 accounts already added with a request of 5 fails, while a request
     * of 7 or more passes that check.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("change-accounts-num-by-subscription")
    @Description(Const.change_accounts_num_description)
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Payments)
    Void changeAccountsNum(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription,
                           @NonNull @Param("accounts") @Description("Max number of accounts to be set for the requested subscription")
                           @Example("10") Integer numAccounts,
                           @NonNull @Param("payment") @Description("Payment information") Payments.PaymentIn payment);


    /**
     * Product-keyed twin of change-accounts-num-by-subscription; it takes the same account limit
     * and payment arguments.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("change-accounts-num")
    @Deprecated("use change-accounts-num-by-subscription")
    @Description(Const.change_accounts_num_description)
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Payments)
    Void changeAccountsNum(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                           @NonNull @Param("accounts") @Description("Max number of accounts to be set for the requested subscription")
                           @Example("10") Integer numAccounts,
                           @NonNull @Param("payment") @Description("Payment information") Payments.PaymentIn payment);

    /**
     * Only a product-keyed form exists. The NonNull list holds SubscriptionHistory beans, whose
     * constructor and setter replace a null pricing plan with the "Unknown" fallback.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("get-subscription-history")
    @Description("Not implemented")
    @NonNull
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Info)
    List<SubscriptionHistory> getSubscriptionHistory(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product);

    /**
     * Two-argument, id-keyed add with no role parameter. The list may mix emails and account ids,
     * as the example shows. The Void result can only be null. A three-argument call with a role
     * binds to the with-role overload below instead.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("add-accounts-by-subscription")
    @Description("Add accounts to the logged-in user's subscription, if multi-users allowed.<br/>\n" +
            "The subscription is requested by its unique MS Connect id.<br/>\n" +
            "If one or more of these accounts are already part of a different subscription "
            + "the method will throw exception.<br/>\n" +
            "The accounts will be added with role set to null.<br/>\n" +
            "In that case client application must call 'send-invitation' to those accounts (with a button click or something).\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    Void addAccounts(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription,
                     @NonNull @Param("accounts") @Description("List of accounts to be added into the subscription")
                     @Example("[user1@example.com, user2@example.com, 1a2b3c4d-1111-2222-3333-444444444444]") List<String> accounts);

    /**
     * Overload picked by arity: passing a third UserRole argument selects this method over the
     * two-argument form above. The role may be null, as its Nullable annotation and shared
     * description allow.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("add-accounts-by-subscription-with-role")
    @Description("Add accounts to the logged-in user's subscription, if multi-users allowed.<br/>\n" +
            "The subscription is requested by its unique MS Connect id.<br/>\n" +
            "If one or more of these accounts are already part of a different subscription " +
            "the method will throw exception.<br/>\n" +
            "The accounts can be added with or without (pass null) role.<br/>\n" +
            "In that case client application must call 'send-invitation' to those accounts (with a button click or something).\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    Void addAccounts(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription,
                     @NonNull @Param("accounts") @Description("List of accounts to be added into the subscription")
                     @Example("[user1@example.com, user2@example.com, 1a2b3c4d-1111-2222-3333-444444444444]")
                     List<String> accounts,
                     @Nullable @Param("role") @Description(Const.user_role_description) @Example("userAdmin") UserRole role);


    /**
     * Deprecated product-keyed add without a role. Its only difference from
     * add-accounts-by-subscription is the String first parameter.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("add-accounts")
    @Deprecated("use add-accounts-by-subscription")
    @Description("Add accounts to the logged-in user's subscription, if multi-users allowed.<br/>\n" +
            "The subscription is requested by its product.<br/>\n" +
            "If one or more of these accounts are already part of a different subscription "
            + "the method will throw exception.<br/>\n" +
            "The accounts will be added with role set to null.<br/>\n" +
            "In that case client application must call 'send-invitation' to those accounts (with a button click or something).\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    Void addAccounts(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                     @NonNull @Param("accounts") @Description("List of accounts to be added into the subscription")
                     @Example("[user1@example.com, user2@example.com, 1a2b3c4d-1111-2222-3333-444444444444]") List<String> accounts);

    /**
     * Deprecated product-keyed add with a Nullable role. It mirrors
     * add-accounts-by-subscription-with-role parameter for parameter, except for the key type.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("add-accounts-with-role")
    @Deprecated("use add-accounts-by-subscription-with-role")
    @Description("Add accounts to the logged-in user's subscription, if multi-users allowed.<br/>\n" +
            "The subscription is requested by its product.<br/>\n" +
            "If one or more of these accounts are already part of a different subscription "
            + "the method will throw exception.<br/>\n" +
            "The accounts can be added with or without (pass null) role.<br/>\n" +
            "In that case client application must call 'send-invitation' to those accounts (with a button click or something).\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    Void addAccounts(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                     @NonNull @Param("accounts") @Description("List of accounts to be added into the subscription")
                     @Example("[user1@example.com, user2@example.com, 1a2b3c4d-1111-2222-3333-444444444444]")
                     List<String> accounts,
                     @Nullable @Param("role") @Description(Const.user_role_description) @Example("userAdmin") UserRole role);

    /**
     * Applies the given role to each listed account and returns the updated SubscriptionResult,
     * which is Nullable. The role itself is Nullable, and per the shared role text a null role
     * adds no role.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("set-role-by-subscription")
    @Description("The master of the subscription can mark one or more other accounts as \"delegated admin\" accounts.")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat, generateSwagger = SwaggerOp.GenSwagger.yes)
    SubscriptionResult setUserRole(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription,
                                   @NonNull @Param("accounts") @Description("List of accounts to be marked as 'userAdmin'")
                                   @Example("[user1@example.com, user2@example.com]") List<String> accounts,
                                   @Nullable @Param("role") @Description(Const.user_role_description) @Example("userAdmin") UserRole role);

    /**
     * Deprecated product-keyed twin of set-role-by-subscription, with the same list and Nullable
     * role parameters.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("set-role")
    @Deprecated("use set-role-by-subscription")
    @Description("The master of the subscription can mark one or more other accounts as \"delegated admin\" accounts.")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    SubscriptionResult setUserRole(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                                   @NonNull @Param("accounts") @Description("List of accounts to be marked as 'userAdmin'")
                                   @Example("[user1@example.com, user2@example.com]") List<String> accounts,
                                   @Nullable @Param("role") @Description(Const.user_role_description) @Example("userAdmin") UserRole role);

    /**
     * Takes a SubAccount bean instead of a plain string so that a display name can travel with the
     * account id. To call it from a bare id, use SubAccount.convert, which builds a SubAccount
     * with a null name. The Void result can only be null.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("add-account-by-subscription-with-role-ext")
    @Description("Add account to the logged-in user's subscription.<br/>\n" +
            "The subscription is requested by its unique MS Connect id.<br/>\n" +
            "The account can be added with or without (pass null) role.<br/>\n" +
            "This method allows passing specific name to the account that should be added.<br/>\n" +
            "If this account is already part of a different subscription the method will throw exception.<br/>\n" +
            "In that case client application must call 'send-invitation' to those accounts (with a button click or something).\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    Void addAccountExt(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription,
                       @NonNull @Param("account") @Description("Information for the account to be added to this user's subscription")
                       SubAccount account,
                       @Nullable @Param("role") @Description(Const.user_role_description) @Example("userAdmin") UserRole role);

    /**
     * Deprecated product-keyed twin of add-account-by-subscription-with-role-ext, with the same
     * SubAccount and Nullable role parameters.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("add-account-with-role-ext")
    @Deprecated("use add-account-by-subscription-with-role-ext")
    @Description("Add account to the logged-in user's subscription.<br/>\n" +
            "The subscription is requested by its product.<br/>\n" +
            "The account can be added with or without (pass null) role.<br/>\n" +
            "This method allows passing specific name to the account that should be added.<br/>\n" +
            "If this account is already part of a different subscription the method will throw exception.<br/>\n" +
            "In that case client application must call 'send-invitation' to those accounts (with a button click or something).\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    Void addAccountExt(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                       @NonNull @Param("account") @Description("Information for the account to be added to this user's subscription")
                       SubAccount account,
                       @Nullable @Param("role") @Description(Const.user_role_description) @Example("userAdmin") UserRole role);

    /**
     * Product-keyed single-account add that takes a plain account string and is not marked
     * deprecated. No method in this interface has this exact shape keyed by subscription id.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("add-account-with-role")
    @Description("Add account to the logged-in user's subscription.<br/>\n" +
            "The subscription is requested by its product.<br/>\n" +
            "If this account is already part of a different subscription the method will throw exception.<br/>\n" +
            "The account can be added with or without (pass null) role.<br/>\n" +
            "In that case client application must call 'send-invitation' to those accounts (with a button click or something).\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    Void addAccount(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                    @NonNull @Param("account") @Description("Id of the account to be added to subscription")
                    @Example("user1@example.com") String account,
                    @Nullable @Param("role") @Description(Const.user_role_description) @Example("userAdmin") UserRole role);

    /**
     * Like add-account-by-subscription-with-role-ext but returns a SubscriptionAccountStatus
     * instead of Void, so the caller learns whether the account was actually added. The result is
     * still annotated Nullable.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("add-account-by-subscription-with-role-ext-and-status")
    @Description("Add account to the logged-in user's subscription.<br/>\n" +
            "The subscription is requested by its unique MS Connect id.<br/>\n" +
            "The account can be added with or without (pass null) role.<br/>\n" +
            "This method allows passing specific name to the account that should be added.<br/>\n" +
            "If this account is already part of a different subscription the method will throw exception.<br/>\n" +
            "In that case client application must call 'send-invitation' to those accounts (with a button click or something).<br/>\n" +
            "Returns information for the account and if it was added to the subscription or not.\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat, generateSwagger = SwaggerOp.GenSwagger.yes)
    SubscriptionAccountStatus addAccountExtStatus(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription,
                                                  @NonNull @Param("account") @Description("Information for the account to be added to this user's subscription") SubAccount account,
                                                  @Nullable @Param("role") @Description(Const.user_role_description) @Example("userAdmin") UserRole role);


    /**
     * Deprecated product-keyed twin of add-account-by-subscription-with-role-ext-and-status,
     * returning the same Nullable status bean.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("add-account-with-role-ext-and-status")
    @Deprecated("use add-account-by-subscription-with-role-ext-and-status")
    @Description("Add account to the logged-in user's subscription.<br/>\n" +
            "The subscription is requested by its product.<br/>\n" +
            "The account can be added with or without (pass null) role.<br/>\n" +
            "This method allows passing specific name to the account that should be added.<br/>\n" +
            "If this account is already part of a different subscription the method will throw exception.<br/>\n" +
            "In that case client application must call 'send-invitation' to those accounts (with a button click or something).<br/>\n" +
            "Returns information for the account and if it was added to the subscription or not.\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    SubscriptionAccountStatus addAccountExtStatus(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                                                  @NonNull @Param("account") @Description("Information for the account to be added to this user's subscription") SubAccount account,
                                                  @Nullable @Param("role") @Description(Const.user_role_description) @Example("userAdmin") UserRole role);

    /**
     * Product-keyed, plain-string add that returns a status bean. It is not marked deprecated and
     * has no id-keyed twin of the same shape.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("add-account-with-role-and-status")
    @Description("Add account to the logged-in user's subscription.<br/>\n" +
            "The subscription is requested by its product.<br/>\n" +
            "If this account is already part of a different subscription the method will throw exception.<br/>\n" +
            "The account can be added with or without (pass null) role.<br/>\n" +
            "In that case client application must call 'send-invitation' to those accounts (with a button click or something).<br/>\n" +
            "Returns information for the account and if it was added to the subscription or not.\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    SubscriptionAccountStatus addAccountStatus(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                                               @NonNull @Param("account") @Description("Id of the account to be added to subscription")
                                               @Example("user1@example.com") String account,
                                               @Nullable @Param("role") @Description(Const.user_role_description) @Example("userAdmin") UserRole role);


    /**
     * Starts a background job and returns its id as a NonNull Long. That id is the job argument of
     * addAccountsStatus, which callers poll until the job reports a finished date. This
     * product-keyed, plain-string form has no deprecation mark. The id-keyed background variant
     * takes SubAccount objects instead of strings.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("add-accounts-in-background")
    @Description("Add accounts to the logged-in user's subscription, if multi-users allowed.<br/>\n" +
            "The subscription is requested by its product.<br/>\n" +
            "The accounts can be added with or without (pass null) role.<br/>\n" +
            "This method will return numeric (long) id pointing to the background job that handles new subscription accounts.<br/>\n" +
            "24 HOURS AFTER THE BACKGROUND JOB FINISHES IT WILL BE DELETED!<br/>\n" +
            "Status 'finishes' means that the job will no longer continue,\n" +
            "either because all accounts are added to the subscription (except for those that already have a sub)\n" +
            "or because 'tooManyAccounts' reached.<br/>\n" +
            "Client applications might query this job id for status update via method 'add-accounts-status'\n")
    @Example(builder = Example.LargeLong.class)
    @NonNull
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    Long addAccountsInBackground(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                                 @NonNull @Param("accounts") @Description("List of accounts to be added into the subscription. Might be account id or account email.\n" +
                                 "There is no limit to the number of accounts that can be passed to this method, but just to be sure do not pass more that 1024 accounts.\n") @Example("[user1@example.com, user2@example.com, 1a2b3c4d-1111-2222-3333-444444444444]")
                                 List<String> accounts,
                                 @Nullable @Param("role") @Description(Const.user_role_description) @Example("userAdmin") UserRole role);


    /**
     * Id-keyed background add taking SubAccount beans, so each account can carry a name. A list of
     * plain ids or emails can be turned into the needed List<SubAccount> with
     * SubAccount.convert(Collection), which keeps the input order. Returns the background job id.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("add-accounts-in-background-ext-by-subscription")
    @Description("Add accounts to the logged-in user's subscription, if multi-users allowed.<br/>\n" +
            "The subscription is requested by its unique MS Connect id.<br/>\n" +
            "The account can be added with or without (pass null) role.<br/>\n" +
            "This method allows passing specific name to the account that should be added.<br/>\n" +
            "This method will return numeric (long) id pointing to the background job that handles new subscription accounts.<br/>\n" +
            "24 HOURS AFTER THE BACKGROUND JOB FINISHES IT WILL BE DELETED!<br/>\n" +
            "Status 'finishes' means that the job will no longer continue\n" +
            "either because all accounts are added to the subscription (except for those that already have a sub)\n" +
            "or because 'tooManyAccounts' reached.<br/>\n" +
            "Client applications might query this job id for status update via method 'add-accounts-status'\n")
    @Example(builder = Example.LargeLong.class)
    @NonNull
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    Long addAccountsInBackgroundExt(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription,
                                    @NonNull @Param("accounts") @Description("List of accounts to be added into the subscription. Might be account id or account email.\n" +
                                    "There is no limit to the number of accounts that can be passed to this method,\n" +
                                    "but just to be sure do not pass more that 1024 accounts.\n")
                                    List<SubAccount> accounts,
                                    @Nullable @Param("role") @Description(Const.user_role_description) @Example("userAdmin") UserRole role);


    /**
     * Deprecated product-keyed twin of add-accounts-in-background-ext-by-subscription, with the
     * same list, role and job-id result.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("add-accounts-in-background-ext")
    @Deprecated("use add-accounts-in-background-ext-by-subscription")
    @Description("Add accounts to the logged-in user's subscription, if multi-users allowed.<br/>\n" +
            "The subscription is requested by its product.<br/>\n" +
            "The accounts can be added with or without (pass null) role.<br/>\n" +
            "This method allows passing specific name to the account that should be added.<br/>\n" +
            "This method will return numeric (long) id pointing to the background job that handles new subscription accounts.<br/>\n" +
            "24 HOURS AFTER THE BACKGROUND JOB FINISHES IT WILL BE DELETED!<br/>\n" +
            "Status 'finishes' means that the job will no longer continue,<br/>\n" +
            "either because all accounts are added to the subscription (except for those that already have a sub)\n" +
            "or because 'tooManyAccounts' reached.<br/>\n" +
            "Client applications might query this job id for status update via method 'add-accounts-status'\n")
    @Example(builder = Example.LargeLong.class)
    @NonNull
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    Long addAccountsInBackgroundExt(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                                    @NonNull @Param("accounts") @Description("List of accounts to be added into the subscription. Might be account id or account email.<br/>\n" +
                                    "There is no limit to the number of accounts that can be passed to this method,\n" +
                                    "but just to be sure do not pass more that 1024 accounts.\n")
                                    List<SubAccount> accounts,
                                    @Nullable @Param("role") @Description(Const.user_role_description) @Example("userAdmin") UserRole role);


    /**
     * Id-keyed removal. It is marked Transactionless, while its deprecated product-keyed twin
     * below is not. Per the shared text, listing the master yields accountIsMaster.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("remove-accounts-by-subscription")
    @Description(Const.remove_accounts_description)
    @Transactionless
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat, generateSwagger = SwaggerOp.GenSwagger.yes)
    @Nullable
    Void removeAccounts(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription,
                        @NonNull @Param("accounts") @Description("List of accounts to be removed from the subscription")
                        @Example("[user1@example.com, user2@example.com, 1a2b3c4d-1111-2222-3333-444444444444]")
                        List<String> accounts);

    /**
     * Deprecated product-keyed twin of remove-accounts-by-subscription. It has the same parameters
     * but no Transactionless mark.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("remove-accounts")
    @Deprecated("use remove-accounts-by-subscription")
    @Description(Const.remove_accounts_description)
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    @Nullable
    Void removeAccounts(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                        @NonNull @Param("accounts") @Description("List of accounts to be removed from the subscription")
                        @Example("[user1@example.com, user2@example.com, 1a2b3c4d-1111-2222-3333-444444444444]")
                        List<String> accounts);

    /**
     * Paginated listing of full SubscriptionAccount beans, each with its own devices list. options
     * is Nullable, so a call may omit size and cursor. For lighter rows with just id, email, name
     * and role, quickList returns SubscriptionAccountInfo instead.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("list-accounts-by-subscription")
    @Description(Const.list_accounts_description)
    @Transactionless
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat, generateSwagger = SwaggerOp.GenSwagger.yes)
    @NonNull
    PaginatedResults<SubscriptionAccount> listAccounts(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription,
                                                       @Nullable @Param("options") @Description("List options - size and cursor") ListOptions options);

    /**
     * Deprecated product-keyed twin of list-accounts-by-subscription; it is also Transactionless.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("list-accounts")
    @Deprecated("use list-accounts-by-subscription")
    @Description(Const.list_accounts_description)
    @Transactionless
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    @NonNull
    PaginatedResults<SubscriptionAccount> listAccounts(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                                                       @Nullable @Param("options") @Description("List options - size and cursor") ListOptions options);

    /**
     * job is a primitive long, so it cannot be null and carries no nullability annotation. Its
     * value must come from an add-accounts-in-background call for this same subscription. The
     * shared text's rule of pausing at least 500 ms between polls applies here.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("add-accounts-status-by-subscription")
    @Description(Const.add_account_status_description +
            "Subscription for which adding account is being processed is requested by its unique MS Connect id")
    @Transactionless
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    @NonNull
    SubscriptionAccountsStatus addAccountsStatus(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription,
                                                 @Param("job") @Description("Job id; Obtained via 'add-accounts-in-background' call") @Example("123456") long job);

    /**
     * Deprecated product-keyed twin of add-accounts-status-by-subscription. Only the first
     * parameter's type and the appended description sentence differ.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("add-accounts-status")
    @Deprecated("use add-accounts-status-by-subscription")
    @Description(Const.add_account_status_description +
            "Subscription for which adding account is being processed is requested by its product id")
    @Transactionless
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    @NonNull
    SubscriptionAccountsStatus addAccountsStatus(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                                                 @Param("job") @Description("Job id; Obtained via 'add-accounts-in-background' call") @Example("123456") long job);

    /**
     * Lists the background add-account jobs of a subscription. running is a boxed Boolean marked
     * NonNull. Per its description, true restricts the list to running jobs, while false returns
     * all of them. The NonNull list holds SubscriptionAccountJob beans with one id and two dates.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("retrieve-existing-jobs-by-subscription")
    @Description("Retrieves all existing subscription jobs of an account.<br/>\n" +
            "The subscription is requested by its unique MS Connect id.<br/>\n" +
            "The job object contains three fields = id and two dates.<br/>\n" +
            "    1. id - this is the id of pending subscription account.<br/>\n" +
            "The two dates represent pending and processed accounts: started, finished.<br/>\n" +
            "    2. started - cannot be null; this is the date that the pending account object was created.<br/>\n" +
            "    3. finished - can be null; if 'finished!=null' that means that the job will no longer continue.<br/>\n" +
            "either because all accounts are added to the subscription (except for those that already have a sub),<br/>\n" +
            "or because 'tooManyAccounts' reached.<br/>\n" +
            "24 HOURS AFTER THE BACKGROUND JOB IS SET TO FINISHED IT WILL BE DELETED!\n")
    @NonNull
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    List<SubscriptionAccountJob> retrieveExistingJobs(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription,
                                                      @NonNull @Param("running") @Description("If true - return only running tasks, if false or empty - return all tasks") @Example("true") Boolean running);


    /**
     * Deprecated product-keyed twin of retrieve-existing-jobs-by-subscription, with the same
     * running flag.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("retrieve-existing-jobs")
    @Deprecated("use retrieve-existing-jobs-by-subscription")
    @Description("Retrieves all existing subscription jobs of an account.<br/>\n" +
            "The subscription is requested by its product.<br/>\n" +
            "The job object contains three fields = id and two dates:<br/>\n" +
            "    1. id - this is the id of pending subscription account\",<br/>\n" +
            "The two dates represent pending and processed accounts: started, finished:<br/>\n" +
            "    2. started - cannot be null; this is the date that the pending account object was created<br/>\n" +
            "    3. finished - can be null; if 'finished!=null' that means that the job will no longer continue<br/>\n" +
            "either because all accounts are added to the subscription (except for those that already have a sub),\n" +
            "or because 'tooManyAccounts' reached.<br/>\n" +
            "24 HOURS AFTER THE BACKGROUND JOB IS SET TO FINISHED IT WILL BE DELETED!\n")
    @NonNull
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    List<SubscriptionAccountJob> retrieveExistingJobs(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                                                      @NonNull @Param("running") @Description("If true - return only running tasks, if false or empty - return all tasks") @Example("true") Boolean running);

    /**
     * Deprecated product-keyed twin of meta-set-by-subscription at the top of the interface.
     * Because the overloads differ only in the first parameter type, an untyped null first
     * argument is ambiguous.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("meta-set")
    @Deprecated("use meta-set-by-subscription")
    @Description(Const.set_sub_meta_description)
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Manage)
    @Nullable
    SubscriptionResult meta(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                            @NonNull @Param("metadata") @Description("String to string map containing metadata to be attached to the subscription")
                            @Example("{key1:value1, key2:value2}") Map<String, String> metadata);


    /**
     * Paginated listing that returns SubscriptionAccountInfo rows: id, email, name and role,
     * without the devices and dates SubscriptionAccount carries. It shares its description with
     * listAccounts. options is Nullable.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("quick-list-accounts-by-subscription")
    @Description(Const.list_accounts_description)
    @Transactionless
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    @NonNull
    PaginatedResults<SubscriptionAccountInfo> quickList(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription,
                                                        @Nullable @Param("options") @Description("List options - size and cursor") ListOptions options);

    /**
     * Deprecated product-keyed twin of quick-list-accounts-by-subscription; it is Transactionless
     * like the id form.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("quick-list-accounts")
    @Deprecated("use quick-list-accounts-by-subscription")
    @Description(Const.list_accounts_description)
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    @Transactionless
    @NonNull
    PaginatedResults<SubscriptionAccountInfo> quickList(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                                                        @Nullable @Param("options") @Description("List options - size and cursor") ListOptions options);

    /**
     * Returns a NonNull BasicSubsriptionInfo holding only origin, created and validTo. The type
     * name is spelled as declared below, and any reference must use that exact spelling.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("basic-subscription-info-by-id")
    @Description("Method that returns very basic subscription info for requested subscription id.<br/>\n" +
            "If the caller account is not part of the subscription, <i>accountNotPartOfThisSub</i> is returned.\n")
    @NonNull
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Info)
    BasicSubsriptionInfo basicSubscriptionInfo(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890")
                                               Long subscription);

    /**
     * Deprecated product-keyed twin of basic-subscription-info-by-id, with the same NonNull
     * result.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("basic-subscription-info")
    @Deprecated("use basic-subscription-info-by-id")
    @Description("Method that returns very basic subscription info for this user.<br/>\n" +
            "based on the requested product id.<br/>\n" +
            "If there are more than one subscription for the requested product id, no result is returned.\n")
    @NonNull
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Info)
    BasicSubsriptionInfo basicSubscriptionInfo(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product);

    /**
     * Deprecated product-keyed profile lookup. account is Nullable. Its example is built by
     * EmailBuilder, while the id-keyed form below uses UUIDBuilder; the parameter text accepts
     * either an id or an email.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("account-profile")
    @Deprecated("use account-profile-by-subscription")
    @Description("Load single account profile in the context of a subscription")
    @Transactionless
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    @NonNull
    SubscriptionAccount accountProfile(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product,
                                       @Nullable @Param("account") @Description("Account ID or account email") @Example(builder = Example.EmailBuilder.class) String account);

    /**
     * Loads one SubscriptionAccount within a subscription picked by id. The result is NonNull and
     * the account parameter is Nullable.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("account-profile-by-subscription")
    @Description("Load single account profile in the context of a subscription")
    @Transactionless
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat, generateSwagger = SwaggerOp.GenSwagger.yes)
    @NonNull
    SubscriptionAccount accountProfile(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription,
                                       @Nullable @Param("account") @Description("Account ID or account email") @Example(builder = Example.UUIDBuilder.class) String account);

    /**
     * Returns a NonNull Boolean, with true as its example. This id-keyed form is not marked
     * Transactionless, while its deprecated twin below is.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("leave-subscription-by-id")
    @Description("If a account (but not the master) wants to leave a group/business subscription, he can use this method")
    @Example("true")
    @NonNull
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    Boolean leaveSubscription(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription);

    /**
     * Deprecated product-keyed twin of leave-subscription-by-id, marked Transactionless.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("leave-subscription")
    @Deprecated("use leave-subscription-by-id")
    @Description("If a account (but not the master) wants to leave a group/business subscription, he can use this method")
    @Example("true")
    @NonNull
    @Transactionless
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.MultiSeat)
    Boolean leaveSubscription(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product);


    /**
     * Carries no Authorisation annotation and its SwaggerOp auth is anonymousOrUser, so the only
     * argument is the in-app item id. Per its description, any account context comes from optional
     * request headers. The result is a NonNull Boolean, and the command is Transactionless.
     */
    @Command("is-trial-consumed")
    @Description("This method checks if a trial was already activated for this account/device and pricing plan.<br/>\n" +
            "MSC finds the in-app item and determines the corresponding pricing plan.<br/>\n" +
            "Then checks if there has already been a trial for this pricing plan started from this particular device,\n" +
            "regardless of the trial status (active or expired).<br/>\n" +
            "Then checks if there has already been a trial for this pricing plan started for the logged account\n" +
            "(if account id and token are passed along with the method headers).<br/>\n" +
            "Returns 'true' if trial was already activated (consumed) or 'false' otherwise.\n")
    @Example("true")
    @NonNull
    @Transactionless
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.Info, generateSwagger = SwaggerOp.GenSwagger.yes)
    Boolean isTrialConsumed(@NonNull @Param("inapp") @Description("InApp item id") @Example("com.fenlerel.office.yearly.with.trial") String inAppItemId);

    /**
     * Sends a ValidatePlanRequest listing in-app item ids and gets back a ValidatePlanResponse
     * whose map is keyed by those same ids. Neither NonNull nor Nullable is declared on the
     * result.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("validate-active-plan")
    @Description("This method checks all requested in-app items against all the active user's subscriptions.<br/>\n" +
            "If requested in-app's plan contains more benefits than any of the user's active subscriptions than the in-app is valid for purchase,\n" +
            "otherwise not." +
            "Benefits are considered the following - features set, number of accounts, storage tier.<br/>\n" +
            "<a href='https://tracker.example/browse/MSC-2448'>Task in Jira</a>\n")
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Info, generateSwagger = SwaggerOp.GenSwagger.yes)
    ValidatePlanResponse validate(@NonNull @Param("request") @Description("Validate active plan request") ValidatePlanRequest request);

    /**
     * Returns a NonNull list of SubscriptionEventResult. Because that class is Comparable with
     * newest events first, sorting the list with Collections.sort puts the latest event at index
     * 0.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("get-subscription-events-by-id")
    @Description("Obsolete. Don't use it. Subscription events are not generated anymore.")
    @NonNull
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Info)
    List<SubscriptionEventResult> getSubscriptionEvents(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription);

    /**
     * Deprecated product-keyed twin of get-subscription-events-by-id, with the same list type.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("get-subscription-events")
    @Deprecated("use get-subscription-events-by-id")
    @Description("Obsolete. Don't use it. Subscription events are not generated anymore.")
    @NonNull
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Info)
    List<SubscriptionEventResult> getSubscriptionEvents(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW") String product);

    /**
     * Extends the subscription picked by id with a key. The result is a Nullable
     * SubscriptionResult describing the updated subscription.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("extend-subscription-by-id-with-key")
    @Description(Const.extend_subscription_with_key_description)
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Keys)
    SubscriptionResult extendSubscription(@NonNull @Param("subscription") @Description("Id of the subcription to extend") @Example("1234567890") Long subscription,
                                          @NonNull @Param("key") @Description("Subscription key to extend the subscription with") @Example("ABCD-EFGH") String key);

    /**
     * Deprecated key-only form. With no subscription argument, which subscription gets extended is
     * left to the server's view of the logged-in user, as the shared description states.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("extend-subscription-with-key")
    @Deprecated("use extend-subscription-by-id-with-key")
    @Description(Const.extend_subscription_with_key_description)
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Keys)
    SubscriptionResult extendSubscription(@NonNull @Param("key") @Description("Subscription key to extend the subscription with") @Example("ABCD-EFGH") String key);

    /**
     * One of three createSubscription overloads. This one takes a SubscriptionKeyRequest, the same
     * request type reserveKey accepts. Calling createSubscription(null) with an untyped null
     * matches both this and the String-key overload below, so it does not compile.
     */
    @Authorisation(Authorisation.Type.application)
    @Command("create-subscription-with-key-request")
    @Description(Const.create_subscription_with_key_description)
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.Keys, generateSwagger = SwaggerOp.GenSwagger.yes)
    SubscriptionResult createSubscription(@NonNull @Param("request") @Description("Subscription key request") SubscriptionKeyRequest request);


    /**
     * Creates a subscription from a reservation string. Per its parameter text, that value is
     * returned by a reserve-key request, so reserveKey must succeed first. The Java name differs
     * from createSubscription, so it cannot collide with those overloads.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("create-subscription-with-reservation")
    @Description(Const.create_subscription_with_key_description)
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Keys)
    SubscriptionResult createSubscriptionWithRsrv(@NonNull @Param("reservation")
                                                  @Description("Reservation, returned by reserve-key request.\n" +
                                                          "Reservation holds subscription key for which subscription will be created.\n")
                                                  @Example("0123456789abcdef") String reservation);

    /**
     * Changes the pricing plan using the same four arguments as create-subscription: product,
     * plan, numberOfUsers and payment. numberOfUsers is a boxed Integer marked NonNull with 0 as
     * its example. The result is a Nullable SubscriptionResult.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("upgrade-subscription")
    @Description("Change subscription's pricing plan.<br/>\n" +
            "If user already has a subscription, he cannot create new one ('create-subscription' method will throw an exception)." +
            "<br/>\nWe still need to provide means to allow the user to change subscription (to change to different pricing plan).<br/>\n" +
            "This method is similar to 'create-subscription', it needs plan, payment and number of accounts.<br/>\n" +
            "This method will upgrade(/or downgrade) the plan to the new desired plan.<br/>\n" +
            "Returns information about the new/updated subscription.\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Payments)
    SubscriptionResult upgradeSubscription(@NonNull @Description(PRODIDDESC) @Param("product") @Example("OFFICESUITE_NOW") String productId,
                                           @NonNull @Description(Const.pricing_plan_description) @Param("plan") @Example("business") String plan,
                                           @Description("Number of users. Should be null for any plan other than 'business'") @NonNull @Param(value = "num-accounts") @Example("0") Integer numberOfUsers,
                                           @NonNull @Description("Contains payment information") @Param("payment") Payments.PaymentIn payment);

    /**
     * Single-String overload of createSubscription taking a raw key. As with the request-based
     * overload above, an untyped null argument is ambiguous between the two.
     */
    @Authorisation(Authorisation.Type.application)
    @Command("create-subscription-with-key")
    @Description(Const.create_subscription_with_key_description)
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.Keys, generateSwagger = SwaggerOp.GenSwagger.yes)
    SubscriptionResult createSubscription(@NonNull @Param("key") @Description("Subscription key used to create a subscription")
                                          @Example("ABCD-EFGH") String key);

    /**
     * Reserves a key described by a SubscriptionKeyRequest and returns a Nullable
     * SubKeyReservation, whose reservation value feeds create-subscription-with-reservation.
     */
    @Authorisation(Authorisation.Type.application)
    @Command("reserve-subscription-key-request")
    @Description(Const.reserve_key_description)
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.applicationOrUser, category = Categories.Keys)
    SubKeyReservation reserveKey(@NonNull @Param("request") @Description("Subscription key request") SubscriptionKeyRequest request);

    /**
     * String-key twin of reserve-subscription-key-request. reserveKey(null) with an untyped null
     * is ambiguous between the two overloads.
     */
    @Authorisation(Authorisation.Type.application)
    @Command("reserve-subscription-key")
    @Description(Const.reserve_key_description)
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.applicationOrUser, category = Categories.Keys)
    SubKeyReservation reserveKey(@NonNull @Param("key") @Description("Subscription key used to make a reservation")
                                 @Example("ABCD-EFGH") String key);

    /**
     * Has no Authorisation annotation; its SwaggerOp auth is applicationOrUser. The Void result
     * can only be null. The disabled date that SubscriptionResult carries is the field this
     * command's outcome would be read from.
     */
    @Command("disable-subscription-by-id")
    @Description("Disable subscription requested by its id")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.applicationOrUser, category = Categories.Manage)
    Void disableSubscription(@NonNull @Param("subscription") @Description("Id of the subscription to disable")
                             @Example("1234567890")
                             Long subscription);

    /**
     * Deprecated two-argument savePayment keyed by product. It returns a NonNull
     * Payments.SavePaymentResult.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("save-payment")
    @Deprecated("use save-payment-by-subscription")
    @Description(Const.save_payment_description)
    @NonNull
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Payments)
    Payments.SavePaymentResult savePayment(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW")
                                           String productId,
                                           @NonNull @Param("payment") @Description("Payment information") Payments.PaymentIn payment);

    /**
     * Despite the by-subscription command name, this overload takes the product id as well as the
     * subscription id. Callers must pass all three arguments: product, subscription id and
     * payment.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("save-payment-by-subscription")
    @Description(Const.save_payment_description)
    @NonNull
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Payments)
    Payments.SavePaymentResult savePayment(@NonNull @Param("product") @Description(PRODIDDESC) @Example("OFFICESUITE_NOW")
                                           String productId,
                                           @NonNull @Param("subscription") @Description("Subscription id")
                                           @Example("1234567890") Long subscription,
                                           @NonNull @Param("payment") @Description("Payment information") Payments.PaymentIn payment);

    /**
     * Looks up a subscription by key. No nullability annotation is declared on the result. Per the
     * description, a key used for several subscriptions gives subscriptionKeyInvalid rather than
     * one of them.
     */
    @Authorisation(Authorisation.Type.application)
    @Command("find-subscription-by-key")
    @Description("Finds subscription by requested subscription <i>key</i> parameter.<br/>\n" +
            "It will result with <i>subscriptionKeyInvalid</i> if multiple subscriptions were created by this key (key with multiple activations).<br/>\n" +
            "<a href='https://tracker.example/browse/MSC-2188'>Task in Jira</a>\n")
    @SwaggerOp(auth = SwaggerOp.AuthType.application, category = Categories.Keys)
    SubscriptionResult findSubscriptionByKey(@NonNull @Param("key") @Description("Subscription Key")
                                             @Example("ABCD-EFGH") String key);

    /**
     * maxActivations is a boxed Integer with no nullability annotation, and 200 is its example.
     * The Void result can only be null. The description names the key-not-found and
     * already-consumed outcomes.
     */
    @Authorisation(Authorisation.Type.application)
    @Command("edit-max-key-activations")
    @Description("Edits max activations for specified subscription key.<br/>\n" +
            "If the key or its batch are not found, <i>subscriptionKeyNotFound</i> will be returned.<br/>\n" +
            "If the key is already consumed, <i>subscriptionKeyAlreadyConsumed</i> will be returned.<br/>\n" +
            "<a href='https://tracker.example/browse/MSC-2335'>Task in Jira</a>\n")
    @SwaggerOp(auth = SwaggerOp.AuthType.application, category = Categories.Keys)
    Void editMaxKeyActivations(@NonNull @Param("key") @Description("Subscription Key")
                               @Example("ABCD-EFGH") String key,
                               @Param("activations") @Description("Number of activations per keys")
                               @Example("200") Integer maxActivations);

    /**
     * Checks a key against a feature set. Both target-app and features are described as optional
     * in their text; a null features set makes the server fall back to default features taken from
     * the app ids. The result is a Nullable KeyValidationResponse.
     */
    @Authorisation(Authorisation.Type.application)
    @Command("validate-key")
    @Description("Returns information for the requested key and features.<br/>\n" +
            "If <i>features</i> param is null, MS Connect will try to get default features from target app id\n" +
            "or source app id (requested in the headers).<br/>\n" +
            "The method will check if the key was already activated and will return status - <b>exhausted</b>.<br/>\n" +
            "If requested or default features doesn't match the available in the key's plan,\n" +
            "<b>noMatchingFeatures</b> status is returned.<br/>\n" +
            "<a href='https://tracker.example/browse/MSC-2071'>Task in Jira</a>\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.applicationOrNone, category = Categories.Keys, generateSwagger = SwaggerOp.GenSwagger.yes)
    KeyValidationResponse validateKey(@NonNull @Param("key") @Description("Subscription key used to validate a subscription")
                                      @Example("ABCD-EFGH") String key,
                                      @NonNull @Param("target-app") @Description("Optional. Target application id in case it's different from the source app id.")
                                      @Example("com.fenlerel.office") String targetApp,
                                      @NonNull @Param("features") @Description("Optional. Requested features to match with the features provided by the key's plan")
                                      @Example("[OSP-A, OSP-W]") Set<String> features);

    /**
     * Records a renewal payment for the subscription picked by id. The result is a Nullable
     * SubscriptionResult.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("renew-subscription-by-id")
    @Description("Renew existing subscription. Subscription id is passed by the caller.<br/>\n" +
            "It is supposed that this method will be called for\n" +
            "payment that is renewal of an existing subscription.<br/>\n" +
            "For more information check create-subscription method.\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Payments)
    SubscriptionResult renewSubscription(@NonNull @Param("subscription") @Description("Subscription id") @Example("1234567890") Long subscription,
                                         @NonNull @Param("payment") @Description("Payment information") Payments.PaymentIn payment);

    /**
     * Deprecated product-keyed renewal. The product argument is documented as unused, so the
     * payment is what identifies the renewal.
     */
    @Authorisation(Authorisation.Type.user)
    @Command("renew-subscription")
    @Deprecated("use renew-subscription-by-id")
    @Description("Renew existing subscription. It is supposed that this method will be called for\n" +
            "payment that is renewal of an existing subscription.<br/>\n" +
            "For more information check create-subscription method.\n")
    @Nullable
    @SwaggerOp(auth = SwaggerOp.AuthType.user, category = Categories.Payments)
    SubscriptionResult renewSubscription(@NonNull @Param("product") @Description("Unused." + PRODIDDESC) @Example("OFFICESUITE_NOW") String productId,
                                         @NonNull @Param("payment") @Description("Payment information") Payments.PaymentIn payment);

    /**
     * Receives a SubscriptionEventRequest. Its eventType travels as a String and is mapped to
     * SubscriptionEventType through getEventTypeAsEnum, which returns null for unknown names. Its
     * getTrial reads the is_in_trial_period payload entry.
     */
    @Authorisation(Authorisation.Type.application)
    @Command("subscription-event")
    @Description("This API method is used by Sample Store to send information for purchases from the payment systems they support.<br/>\n" +
            "Once Sample Store receives notification for changes on a payment they should call this method\n" +
            "with information for that payment.\n" +
            "<br/>\n" +
            "<a href='https://tracker.example/wiki/spaces/MSC/pages/35586507/Auto-renew+flag+for+subscriptions'>Docs in confluence</a><br/>\n" +
            "<a href='https://tracker.example/browse/MSC-4118'>Task in Jira</a>\n")
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymousOrUser, category = Categories.RTDN, generateSwagger = SwaggerOp.GenSwagger.yes)
    Void sendSubscriptionEvent(@NonNull @Param("request") @Description("Send subscription event to update payment") SubscriptionEventRequest request);

    /**
     * Request bean for validate-active-plan. It has a no-arg constructor plus a getter and setter
     * for its single list, the usual JavaBean shape.
     */
    @Description("Validate active plan request. Contains a list of in-app item ids.")
    class ValidatePlanRequest {
        /**
         * The constructor and the setter store the caller's list reference without copying, so
         * later changes to that list show through here.
         */
        @Example("[com.fenlerel.office.yearly.with.trial, com.fenlerel.office.yearly]")
        @Description("List of in-app item ids")
        private List<String> inAppItemIds;

        public ValidatePlanRequest(List<String> inAppItemIds) {
            this.inAppItemIds = inAppItemIds;
        }

        /**
         * Sample instance: the argument is ignored and two fixed ids are stored. Arrays.asList
         * returns a fixed-size list, so add or remove on it throws UnsupportedOperationException,
         * while set is allowed.
         */
        public ValidatePlanRequest(String dummy) {
            inAppItemIds = Arrays.asList("a.b.c", "a.b.c.1");
        }

        /**
         * Leaves inAppItemIds null until setInAppItemIds is called.
         */
        public ValidatePlanRequest() {}

        public List<String> getInAppItemIds() {
            return inAppItemIds;
        }

        public void setInAppItemIds(List<String> inAppItemIds) {
            this.inAppItemIds = inAppItemIds;
        }
    }

    /**
     * Result of merge-subscription: an outcome type plus, for one outcome, the other owner's email
     * and name.
     */
    @Description("Merge subscription result")
    class MergeSubscriptionResult {

        /**
         * Sets only the outcome. anotherUserEmail and anotherUserName stay null, which matches
         * their descriptions for every type except alreadyOwnedByAnotherNamedUser.
         */
        public MergeSubscriptionResult(Type type) {
            this.type = type;
        }

        /**
         * Full constructor for the alreadyOwnedByAnotherNamedUser case, where the other master's
         * email and name are reported.
         */
        public MergeSubscriptionResult(Type type, String anotherUserEmail, String anotherUserName) {
            this.type = type;
            this.anotherUserEmail = anotherUserEmail;
            this.anotherUserName = anotherUserName;
        }

        /**
         * Three outcomes: ok, alreadyOwnedByThisUser and alreadyOwnedByAnotherNamedUser. Callers
         * switching on this enum must handle each value.
         */
        public enum Type {
            ok, alreadyOwnedByThisUser, alreadyOwnedByAnotherNamedUser
        }

        @Example("ok")
        @Description("Indicates if the merge was successful or not")
        private Type type;

        @Example(builder = Example.EmailBuilder.class)
        @Description("Mail of the account that is the master of the requested subscription. Non-null value is returned only when type is <i>alreadyOwnedByAnotherNamedUser</i>")
        private String anotherUserEmail;

        @Example(value = "John Smith")
        @Description("Name of the account that is the master of the requested subscription. Non-null value is returned only when type is <i>alreadyOwnedByAnotherNamedUser</i>")
        private String anotherUserName;

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public String getAnotherUserEmail() {
            return anotherUserEmail;
        }

        public void setAnotherUserEmail(String anotherUserEmail) {
            this.anotherUserEmail = anotherUserEmail;
        }

        public String getAnotherUserName() {
            return anotherUserName;
        }

        public void setAnotherUserName(String anotherUserName) {
            this.anotherUserName = anotherUserName;
        }


        /**
         * No-arg constructor: all three fields start null, including type.
         */
        public MergeSubscriptionResult() {}
    }

    /**
     * Response of validate-active-plan: a map from in-app item id to valid or invalid.
     */
    @Description("Returns information for requested in-app item ids if they are valid for purchase or not")
    class ValidatePlanResponse {

        /**
         * Sample instance: the argument is ignored, and the two ids from ValidatePlanRequest's
         * sample constructor are mapped, "a.b.c" to valid and "a.b.c.1" to invalid.
         */
        public ValidatePlanResponse(String dummy) {
            status = new HashMap<>();
            status.put("a.b.c", Status.valid);
            status.put("a.b.c.1", Status.invalid);
        }

        /**
         * Two statuses only, so every in-app id in the map is either valid or invalid.
         */
        public enum Status {valid, invalid}

        /**
         * Null after the no-arg constructor; the setter and the map constructor store the given
         * map reference without copying it.
         */
        @Description("In-app item id to status mapping")
        private Map<String, Status> status;

        public ValidatePlanResponse() {}

        public Map<String, Status> getStatus() {
            return status;
        }

        public void setStatus(Map<String, Status> status) {
            this.status = status;
        }

        public ValidatePlanResponse(Map<String, Status> status) {
            this.status = status;
        }
    }

    /**
     * Small read-only view of a subscription used by the basic-subscription-info commands.
     */
    @Description("Basic subscription information holder")
    class BasicSubsriptionInfo {

        /**
         * Unlike the other sample constructors, this one sets nothing: origin, created and validTo
         * all stay null.
         */
        public BasicSubsriptionInfo(String dummy) {
        }

        /**
         * Stores the three values as given; the Date objects are not copied, so mutating them
         * later changes this bean.
         */
        public BasicSubsriptionInfo(SubscriptionOrigin origin, Date created, Date validTo) {
            this.origin = origin;
            this.created = created;
            this.validTo = validTo;
        }

        @Description("Origin of the subscription")
        @Example("payment")
        private SubscriptionOrigin origin;

        @Description("When the subscription was created in MS Connect")
        @Example(builder = Example.DateBuilder.class)
        private Date created;

        @Description("When the subscription was valid to")
        @Example(builder = Example.DateBuilder.class)
        private Date validTo;

        public BasicSubsriptionInfo() {}

        public SubscriptionOrigin getOrigin() {
            return origin;
        }

        public void setOrigin(SubscriptionOrigin origin) {
            this.origin = origin;
        }

        public Date getCreated() {
            return created;
        }

        public void setCreated(Date created) {
            this.created = created;
        }

        public Date getValidTo() {
            return validTo;
        }

        public void setValidTo(Date validTo) {
            this.validTo = validTo;
        }

        /**
         * Date fields are printed with Date.toString, which uses the JVM's default time zone, so
         * the same instant can print differently on different hosts.
         */
        @Override
        public String toString() {
            return "BasicSubsriptionInfo{" +
                    "origin=" + origin +
                    ", created=" + created +
                    ", validTo=" + validTo +
                    '}';
        }
    }

    /**
     * Lighter account row returned by the quick-list commands; it has no devices and no added
     * date, unlike SubscriptionAccount.
     */
    @Description("Holds basic information for account having requested subscription")
    class SubscriptionAccountInfo {
        @Example(builder = Example.UUIDBuilder.class)
        @Description("Account id")
        private String accountId;

        @Example(builder = Example.EmailBuilder.class)
        @Description("Account email")
        private String accountEmail;

        @Example("John Smith")
        @Description("Account name")
        private String name;

        @Example("userAdmin")
        @Description("Account role")
        private UserRole role;

        public SubscriptionAccountInfo() {}

        /**
         * Sample instance: the argument is ignored and UUID.randomUUID gives a new id on each
         * call, so two sample instances never share an accountId. name stays null.
         */
        public SubscriptionAccountInfo(String dummy) {
            accountId = UUID.randomUUID().toString();
            accountEmail = "test@account.example";
            role = UserRole.userAdmin;
        }

        /**
         * Stores all four values as given; role may be null.
         */
        public SubscriptionAccountInfo(String accountId, String accountEmail, String name, UserRole role) {
            this.accountId = accountId;
            this.accountEmail = accountEmail;
            this.name = name;
            this.role = role;
        }

        public String getAccountId() {
            return accountId;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public String getAccountEmail() {
            return accountEmail;
        }

        public void setAccountEmail(String accountEmail) {
            this.accountEmail = accountEmail;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public UserRole getRole() {
            return role;
        }

        public void setRole(UserRole role) {
            this.role = role;
        }

        /**
         * Prints accountId last, after email, name and role.
         */
        @Override
        public String toString() {
            return "SubscriptionAccountInfo{" +
                    "accountEmail='" + accountEmail + '\'' +
                    ", name='" + name + '\'' +
                    ", role=" + role +
                    ", accountId='" + accountId + '\'' +
                    '}';
        }
    }

    /**
     * Event row returned by the get-subscription-events commands. Its natural order puts newer
     * events first.
     */
    @Description("Obsolete. Information about subscription events that are not generated anymore.")
    class SubscriptionEventResult implements Comparable<SubscriptionEventResult> {

        /**
         * Sets only the type. created stays null, which matters for compareTo, and payload keeps
         * its initial empty map.
         */
        public SubscriptionEventResult(String type) {
            this.type = type;
        }

        @Example(builder = Example.DateBuilder.class)
        @Description("Created date of the event")
        private Date created;

        @Example("adminCreate")
        @Description("Type of the event")
        private String type;

        /**
         * Starts as an empty HashMap, so getPayload returns a non-null map unless setPayload(null)
         * was called.
         */
        @Example("{origin:admin, paymentId:123456, pricingPlan:personal}")
        @Description("Contains information for the subscription and its payment")
        private Map<String, String> payload = new HashMap<>();

        public SubscriptionEventResult() {}

        /**
         * Returns this so that calls can be chained, like setPayload; setType returns void and
         * cannot be chained.
         */
        public SubscriptionEventResult setCreated(Date created) {
            this.created = created;
            return this;
        }

        public Date getCreated() {
            return created;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public SubscriptionEventResult setPayload(Map<String, String> payload) {
            this.payload = payload;
            return this;
        }

        public Map<String, String> getPayload() {
            return payload;
        }

        // Newest events first
        @Override
        public int compareTo(SubscriptionEventResult o) {
            // Compares the argument's date to this one's, reversing the natural order. An event
            // created at 10:00 sorts before one created at 09:00. Both created dates must be
            // non-null, or the call throws NullPointerException.
            return o.getCreated().compareTo(this.getCreated());
        }
    }

    /**
     * Plan period row returned by get-subscription-history. It guards against a null pricing plan.
     */
    @Description("Holds small amount of data for subscription")
    class SubscriptionHistory {
        /**
         * Package-private constant used as the pricing plan whenever null is passed to the
         * constructor or the setter.
         */
        final static String PRICING_PLAN_UNKNOWN = "Unknown";

        /**
         * Sample instance: the argument is ignored. from and to come from two separate new Date()
         * calls, so they can differ by a millisecond.
         */
        public SubscriptionHistory(String dummy) {
            pricingPlan = "Business";
            from = new Date();
            to = new Date();
        }

        /**
         * A null plan becomes "Unknown": new SubscriptionHistory(null, a, b).getPricingPlan()
         * returns "Unknown", while an empty string is kept as is.
         */
        public SubscriptionHistory(String pricingPlan, Date from, Date to) {
            this.pricingPlan = pricingPlan == null ? PRICING_PLAN_UNKNOWN : pricingPlan;
            this.from = from;
            this.to = to;
        }

        @Description("Pricing plan")
        @Example("business")
        private String pricingPlan;

        @Description("Subscription started from date")
        @Example(builder = Example.DateBuilder.class)
        private Date from;

        @Description("Subscription expiration date")
        @Example(builder = Example.DateBuilder.class)
        private Date to;

        /**
         * No-arg constructor: pricingPlan stays null here, because the "Unknown" fallback only
         * runs in the three-argument constructor and in setPricingPlan.
         */
        public SubscriptionHistory() {}

        public String getPricingPlan() {
            return pricingPlan;
        }

        /**
         * Applies the same null-to-"Unknown" rule as the constructor, so after any setter call the
         * plan is never null.
         */
        public void setPricingPlan(String pricingPlan) {
            this.pricingPlan = pricingPlan == null ? PRICING_PLAN_UNKNOWN : pricingPlan;
        }

        public Date getFrom() {
            return from;
        }

        public void setFrom(Date from) {
            this.from = from;
        }

        public Date getTo() {
            return to;
        }

        public void setTo(Date to) {
            this.to = to;
        }
    }

    /**
     * Full account entry of a subscription. It is used by the list-accounts and account-profile
     * commands and inside SubscriptionResult.accounts.
     */
    @Description("Holds information for account having requested subscription")
    class SubscriptionAccount {
        @Example(builder = Example.UUIDBuilder.class)
        @Description("Account id")
        private String accountId;

        @Example(builder = Example.EmailBuilder.class)
        @Description("Account email")
        private String accountEmail;

        @Example("Account Name")
        @Description("Account name")
        private String name;

        @Example(builder = Example.DateBuilder.class)
        @Description("Date account was added to subscription")
        private Date added;

        @Example(builder = Example.PhoneBuilder.class)
        @Description("Account phone")
        private String accountPhone;

        /**
         * Starts as an empty ArrayList, so the sample constructor can add to it directly.
         * setDevices replaces it with the caller's list.
         */
        @Description("Account devices")
        private List<AccountDevice> devices = new ArrayList<>();

        /**
         * Primitive boolean, false by default. The accessors are named isMaster and setMaster
         * rather than following the field name.
         */
        @Example("false")
        @Description("Flag indicating if the account is master of the subscription")
        private boolean isMaster;

        @Description("User role")
        @Example("userAdmin")
        private UserRole role;

        /**
         * Sample instance: the argument becomes both accountId and name, added is now, and three
         * AccountDevice entries get random UUID tokens. Email and phone stay null.
         */
        public SubscriptionAccount(String dummy) {
            accountId = dummy;
            name = accountId;
            added = new Date();
            devices.add(new AccountDevice(UUID.randomUUID().toString()));
            devices.add(new AccountDevice(UUID.randomUUID().toString()));
            devices.add(new AccountDevice(UUID.randomUUID().toString()));
        }

        public SubscriptionAccount() {}

        public String getAccountId() {
            return accountId;
        }

        /**
         * Setters return this for chaining; setRole returns void, so in a chain it has to come
         * last or stand alone.
         */
        public SubscriptionAccount setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public String getAccountEmail() {
            return accountEmail;
        }

        public SubscriptionAccount setAccountEmail(String accountEmail) {
            this.accountEmail = accountEmail;
            return this;
        }

        public String getName() {
            return name;
        }

        public SubscriptionAccount setName(String name) {
            this.name = name;
            return this;
        }

        public Date getAdded() {
            return added;
        }

        public SubscriptionAccount setAdded(Date added) {
            this.added = added;
            return this;
        }

        public String getAccountPhone() {
            return accountPhone;
        }

        public SubscriptionAccount setAccountPhone(String accountPhone) {
            this.accountPhone = accountPhone;
            return this;
        }

        public List<AccountDevice> getDevices() {
            return devices;
        }

        public SubscriptionAccount setDevices(List<AccountDevice> devices) {
            this.devices = devices;
            return this;
        }

        public boolean isMaster() {
            return isMaster;
        }

        public SubscriptionAccount setMaster(boolean master) {
            isMaster = master;
            return this;
        }

        public UserRole getRole() {
            return role;
        }

        public void setRole(UserRole role) {
            this.role = role;
        }

        /**
         * Omits accountPhone and the master flag, and prints the role under the "delegated admin"
         * label.
         */
        @Override
        public String toString() {
            return "SubscriptionAccount{" +
                    "accountId='" + accountId + '\'' +
                    ", accountEmail='" + accountEmail + '\'' +
                    ", name='" + name + '\'' +
                    ", added=" + added +
                    ", devices=" + devices +
                    ", delegated admin= " + role +
                    '}';
        }
    }

    /**
     * Single device linked to an account, listed inside SubscriptionAccount.devices.
     */
    @Description("Holds information for particular device of requested account")
    class AccountDevice {
        @Example(builder = Example.UUIDBuilder.class)
        @Description("Id of the device")
        private String token;

        @Example("mobile")
        @Description("Type of the device")
        private DeviceType deviceType;

        @Example("ios")
        @Description("Platform")
        private Platform platform;

        @Example(builder = Example.DateBuilder.class)
        @Description("Date when device was linked to the subscription")
        private Date added;

        @Example(builder = Example.DateBuilder.class)
        @Description("Last active date of the device")
        private Date used;

        @Example(value = "Brand1 Model2")
        @Description("Name of the device")
        private String name;

        /**
         * Sample instance: token is the argument, the type and platform are fixed to mobile and
         * android, and added and used come from two separate new Date() calls.
         */
        public AccountDevice(String dummy) {
            token = dummy;
            deviceType = DeviceType.mobile;
            platform = Platform.android;
            added = new Date();
            used = new Date();
            name = "Device Name";
        }

        public AccountDevice() {}

        public String getToken() {
            return token;
        }

        public AccountDevice setToken(String token) {
            this.token = token;
            return this;
        }

        public DeviceType getDeviceType() {
            return deviceType;
        }

        public AccountDevice setDeviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public Platform getPlatform() {
            return platform;
        }

        public AccountDevice setPlatform(Platform platform) {
            this.platform = platform;
            return this;
        }

        public Date getAdded() {
            return added;
        }

        public AccountDevice setAdded(Date added) {
            this.added = added;
            return this;
        }

        public Date getUsed() {
            return used;
        }

        public AccountDevice setUsed(Date used) {
            this.used = used;
            return this;
        }

        public String getName() {
            return name;
        }

        public AccountDevice setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Builds the text with a StringBuilder, starting with token and name and then the other
         * fields; a null field prints as "null".
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("{");
            sb.append("token='").append(token).append('\'');
            sb.append(", name='").append(name).append('\'');
            sb.append(", deviceType=").append(deviceType);
            sb.append(", platform=").append(platform);
            sb.append(", added=").append(added);
            sb.append(", used=").append(used);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Main subscription bean returned by most read, create and update commands. Its setters mostly
     * return this so that a result can be filled in one chain.
     */
    @Description("Holds information for subscription")
    class SubscriptionResult {

        // Sample instance with fixed demo values
        public SubscriptionResult(String dummy) {
            // Each setter here assigns one field, so the order of these calls only matters where
            // one reads another, as setCreated does below.
            setProduct("OFFICESUITE_NOW");
            setPricingPlan(PLAN_BIZ);
            setPricingPlanTitle("Business");
            setPricingPlanShortTitle("Business");
            setLicenseType("Monthly");
            setMasterId("master.account@company.example");
            setMasterName("Master Name");
            // validFrom is now minus 100 days. TimeUnit.DAYS.toMillis(100) gives 8,640,000,000 ms,
            // and validTo is the same distance ahead.
            setValidFrom(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(100)));
            setValidTo(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(100)));
            // validToNoGrace is 97 days ahead, so the sample grace period is 3 days, or
            // 259,200,000 ms, before validTo. Separate currentTimeMillis calls can shift each date
            // by a few milliseconds.
            setValidToNoGrace(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(97)));
            // created receives the same Date object as validFrom, not a copy, so mutating one of
            // them changes both.
            setCreated(getValidFrom());
            setCanceled(null);
            setMaxAccounts(10);
            setStoragePerAccount(SizeUnit.parse("5gb"));
            // getDevicesPerAccount returns the live field map, so these puts write straight into
            // the initial HashMap. displayNumDevices stays empty in the sample.
            getDevicesPerAccount().put(DeviceType.desktop, 2);
            getDevicesPerAccount().put(DeviceType.mobile, 5);
            features.put("OSP-A", "yes");
            features.put("OSP-I", "no");
            features.put("OSP-W", "no");
            metadata.put("a", "b");
            metadata.put("c", "d");
            metadata.put("e", "f");
            // Each sample SubscriptionAccount builds three devices, so this sample carries 2
            // accounts and 6 devices in total.
            accounts.add(new SubscriptionAccount("slave.user1@company.example"));
            accounts.add(new SubscriptionAccount("slave.user2@company.example"));
            setOrigin(SubscriptionOrigin.manual);
            // Replaces the field's default of null with an empty map, so the sample's
            // lastPaymentPayload is non-null while origin and URL are null.
            setLastPaymentPayload(new HashMap<>());
            setLastPaymentOrigin(null);
            setLastPaymentManageUrl(null);
            // The three subsOrigin setters return void, which is why they are plain statements
            // here and cannot sit in a setter chain.
            setSubsOriginId("web_paypal");
            setSubsOriginName("Sample Store");
            setSubsOriginManageURL("https://store.example");
            // Assigned directly rather than through setSubKeyPayload; both end with this new map
            // in the field.
            subKeyPayload = new HashMap<>();
            subKeyPayload.put("status", "consumedByAnotherUser");
            subKeyPayload.put("consumedBy", "a**v@m**l.example");
            subKeyPayload.put("supportLink", "https://support.example/help");
            // A HashSet, so iteration order over the two consumable types is not defined.
            setConsumableTypes(new HashSet<>(Arrays.asList(ConsumableType.text_ai, ConsumableType.translate)));
            setConsumableOnlyPlan("no");
        }

        /**
         * No-arg constructor: the map and list fields get their declared empty defaults,
         * lastPaymentPayload and subKeyPayload stay null, and the primitive hasVariableAccounts is
         * false.
         */
        public SubscriptionResult() {}

        @Description("Product ID")
        @Example("OFFICESUITE_NOW")
        private String product;
        @Description("Product line id")
        @Example("OFFICESUITE")
        private String productLine;

        @Description("Product title")
        @Example("OfficeSuite")
        private String productTitle;

        @Description("Product edition")
        @Example("123")
        private String productEdition;

        @Description("Pricing plan ID")
        @Example("personal")
        private String pricingPlan;

        @Description("License type")
        @Example("pro")
        private String licenseType;

        /**
         * Primitive boolean behind a Boolean getter and setter. The getter autoboxes and never
         * returns null, and the setter unboxes, so passing null throws NullPointerException.
         */
        @Description("'true' if the \"Number of accounts\" of the related pricing plan is null otherwise 'false'")
        @Example("true")
        private boolean hasVariableAccounts;

        @Description("Storage tier")
        @Example("3")
        private Integer storageTier;

        @Description("Daily download quota in bytes")
        @Example("1000000000")
        private Long dailyDownloadQuota;
        @Description("Revision retention period in milliseconds")
        @Example("1000000000")
        private Long retentionPeriodMs;

        @Description("Bin retention period in milliseconds")
        @Example("1000000000")
        private Long purgePeriodMs;

        /**
         * Starts empty. ACCOUNTS_MERGED_META_KEY below names one key stored in this map.
         */
        @Description("Metadata for this subscription")
        @Example("{accounts-merged:true}")
        private Map<String, String> metadata = new HashMap<>();

        @Description("Storage title")
        @Example("SoldaTra 200GB")
        private String storageTitle;

        @Description("Storage size per account in bytes")
        @Example("1000000000")
        private Long storagePerAccount;

        @Description("Single file size upload limit in bytes")
        @Example("1000000000")
        private Long uploadFileSizeLimit;

        /**
         * Filled by the sample constructor, unlike displayNumDevices. The two maps are separate
         * objects and are not derived from each other.
         */
        @Description("Maximum devices per account per type")
        @Example("{mobile:2, desktop:1}")
        private Map<DeviceType, Integer> devicesPerAccount = new HashMap<>();

        @Description("Maximum devices per account per type For UI display only. Might be slightly different than devicesPerAccount")
        @Example("{mobile:2, desktop:1}")
        private Map<DeviceType, Integer> displayNumDevices = new HashMap<>();

        @Description("Features enabled for this client device")
        @Example("{OSP-A:yes, OSP-W:yes}")
        private Map<String, String> features = new HashMap<>();

        @Description("Settings for this subscription")
        @Example("{license:premium}")
        private Map<String, String> settings = new HashMap<>();

        @Description("Maximum accounts for this subscription")
        @Example("3")
        private Integer maxAccounts;

        @Description("Total accounts added to this subscription")
        @Example("10")
        private Integer totalAccounts;

        @Description("Master account id")
        @Example(builder = Example.UUIDBuilder.class)
        private String masterId;

        @Description("Master account name")
        @Example("John Smith")
        private String masterName;

        @Description("Valid-from date")
        @Example(builder = Example.DateBuilder.class)
        private Date validFrom;

        @Description("Valid-to date")
        @Example(builder = Example.DateBuilder.class)
        private Date validTo;

        /**
         * Separate from validTo; in the sample it is three days earlier than validTo.
         */
        @Description("Valid-to date excluding the grace period added by ms-connect")
        @Example(builder = Example.DateBuilder.class)
        private Date validToNoGrace;

        @Description("Created date")
        @Example(builder = Example.DateBuilder.class)
        private Date created;

        @Description("Cancelled date")
        @Example(builder = Example.DateBuilder.class)
        private Date canceled;

        @Description("Disabled date")
        @Example(builder = Example.DateBuilder.class)
        private Date disabled;

        @Description("Detailed information for this subscription's accounts")
        private List<SubscriptionAccount> accounts = new ArrayList<>();

        @Description("Pricing plan short title")
        @Example("SoldaTra 200GB")
        private String pricingPlanShortTitle;

        @Description("Pricing plan's product name (MSC-6688)")
        @Example(value = "Some Product Name")
        private String pricingPlanProductName;

        @Description("Pricing plan title")
        @Example("SoldaTra 200GB Subscription")
        private String pricingPlanTitle;

        @Description("Purchase product of the pricing plan associated with this subscription")
        @Example("OfficeSuite Windows Home & Student 2022")
        private String purchaseProduct;

        @Description("Origin of the subscription")
        @Example("payment")
        private SubscriptionOrigin origin;

        /**
         * Null by default, unlike metadata, features and settings, so callers must check it before
         * reading.
         */
        @Description("Payload of the last (in terms of creation) payment")
        @Example("{purchaseToken:abcd-123, productId:in.app.1, originalPurchase:true}")
        private Map<String, String> lastPaymentPayload = null;

        @Description("Origin name of the last (in terms of creation) payment")
        @Example("Google Play (in-app purchase)")
        private String lastPaymentOrigin;

        @Description("Origin url of the last (in terms of creation) payment")
        @Example(builder = Example.UrlBuilder.class)
        private String lastPaymentManageUrl;

        @Example("true")
        @Description("Flag showing if this subscription will auto renew or not")
        private Boolean willAutoRenew;

        @Description("Unique identifier of the subscription. Generated by MS Connect.")
        @Example(builder = Example.LargeLong.class)
        private Long sid;

        @Description("Flag indicating if this subscription payment is still pending")
        @Example("true")
        private Boolean paymentPending;

        @Description("Current account role. Possible values are <i>null</i> or <i>userAdmin</i>")
        @Example("userAdmin")
        private UserRole currentUserRole;

        @Description("Origin id of the last (in terms of creation) payment")
        @Example("PLAY_IAP_ACTIVATION")
        private String subsOriginId;

        @Description("Origin name of the last (in terms of creation) payment. Duplicates <i>lastPaymentOrigin</i>")
        @Example("Google Play (in-app purchase)")
        private String subsOriginName;

        @Description("Origin url of the last (in terms of creation) payment, Duplicates <i>lastPaymentManageUrl</i>")
        @Example(builder = Example.UrlBuilder.class)
        private String subsOriginManageURL;

        /**
         * Key under which the metadata map can record the accounts-merged flag, matching the
         * metadata example above.
         */
        public static final String ACCOUNTS_MERGED_META_KEY = "accounts-merged";

        /**
         * Null unless set; per its description it is filled only for subscriptions created from a
         * key.
         */
        @Description("Payload is not null when this subscription is created by a key. Returns information for the subscription key.")
        @Example("{status:consumedByAnotherUser, consumedBy:email-address, supportLink:page}")
        private Map<String, String> subKeyPayload;

        @Description("Consumable types available for this subscription")
        @Example("[abbyy, text_ai]")
        private Set<ConsumableType> consumableTypes;

        @Description("Returns if this subscription's plan is available for consumables only.<br/>\n" +
                "<a href='https://tracker.example/browse/MSC-5751'>More info</a>\n")
        @Example("yes")
        private String consumableOnlyPlan;

        /**
         * Boxed, so it may be null when the trial state is unknown. The accessors are named
         * getInTrial and setInTrial.
         */
        @Description("Flag indicating if the subscription is currently in trial period.")
        @Example("true")
        private Boolean isInTrial;

        public String getProduct() {
            return product;
        }

        public String getProductLine() {
            return productLine;
        }

        public String getProductTitle() {
            return productTitle;
        }

        public String getProductEdition() {
            return productEdition;
        }

        public String getPricingPlan() {
            return pricingPlan;
        }

        public String getLicenseType() {
            return licenseType;
        }

        /**
         * Autoboxes the primitive field, so the returned Boolean is never null.
         */
        public Boolean getHasVariableAccounts() {
            return hasVariableAccounts;
        }

        public Integer getStorageTier() {
            return storageTier;
        }

        public Long getDailyDownloadQuota() {
            return dailyDownloadQuota;
        }

        public Long getRetentionPeriodMs() {
            return retentionPeriodMs;
        }

        public Long getPurgePeriodMs() {
            return purgePeriodMs;
        }

        public Map<String, String> getMetadata() {
            return metadata;
        }

        public String getStorageTitle() {
            return storageTitle;
        }

        public Long getStoragePerAccount() {
            return storagePerAccount;
        }

        public Long getUploadFileSizeLimit() {
            return uploadFileSizeLimit;
        }

        /**
         * Returns the live map rather than a copy, so callers that modify it modify this bean.
         */
        public Map<DeviceType, Integer> getDevicesPerAccount() {
            return devicesPerAccount;
        }

        public Map<String, String> getFeatures() {
            return features;
        }

        public Map<String, String> getSettings() {
            return settings;
        }

        public Integer getMaxAccounts() {
            return maxAccounts;
        }

        public Integer getTotalAccounts() {
            return totalAccounts;
        }

        public String getMasterId() {
            return masterId;
        }

        public String getMasterName() {
            return masterName;
        }

        public Date getValidFrom() {
            return validFrom;
        }

        public Date getValidTo() {
            return validTo;
        }

        public Date getValidToNoGrace() {
            return validToNoGrace;
        }

        public Date getCreated() {
            return created;
        }

        public Date getCanceled() {
            return canceled;
        }

        public Date getDisabled() {
            return disabled;
        }

        public List<SubscriptionAccount> getAccounts() {
            return accounts;
        }

        public String getPricingPlanShortTitle() {
            return pricingPlanShortTitle;
        }

        public String getPricingPlanProductName() {
            return pricingPlanProductName;
        }

        public String getPricingPlanTitle() {
            return pricingPlanTitle;
        }

        public String getPurchaseProduct() {
            return purchaseProduct;
        }

        public SubscriptionOrigin getOrigin() {
            return origin;
        }

        public Map<String, String> getLastPaymentPayload() {
            return lastPaymentPayload;
        }

        public String getLastPaymentOrigin() {
            return lastPaymentOrigin;
        }

        public String getLastPaymentManageUrl() {
            return lastPaymentManageUrl;
        }

        public Boolean getWillAutoRenew() {
            return willAutoRenew;
        }

        public Long getSid() {
            return sid;
        }

        public Boolean getPaymentPending() {
            return paymentPending;
        }

        public UserRole getCurrentUserRole() {
            return currentUserRole;
        }

        public String getSubsOriginId() {
            return subsOriginId;
        }

        public String getSubsOriginName() {
            return subsOriginName;
        }

        public String getSubsOriginManageURL() {
            return subsOriginManageURL;
        }

        public Map<String, String> getSubKeyPayload() {
            return subKeyPayload;
        }

        public Set<ConsumableType> getConsumableTypes() {
            return consumableTypes;
        }

        public String getConsumableOnlyPlan() {
            return consumableOnlyPlan;
        }

        public SubscriptionResult setProduct(String product) {
            this.product = product;
            return this;
        }

        public SubscriptionResult setProductLine(String productLine) {
            this.productLine = productLine;
            return this;
        }

        public SubscriptionResult setProductTitle(String productTitle) {
            this.productTitle = productTitle;
            return this;
        }

        public SubscriptionResult setProductEdition(String productEdition) {
            this.productEdition = productEdition;
            return this;
        }

        public SubscriptionResult setPricingPlan(String pricingPlan) {
            this.pricingPlan = pricingPlan;
            return this;
        }

        public SubscriptionResult setLicenseType(String licenseType) {
            this.licenseType = licenseType;
            return this;
        }

        /**
         * Unboxes into a primitive field, so setHasVariableAccounts(null) throws
         * NullPointerException before the assignment happens.
         */
        public SubscriptionResult setHasVariableAccounts(Boolean hasVariableAccounts) {
            this.hasVariableAccounts = hasVariableAccounts;
            return this;
        }

        public SubscriptionResult setStorageTier(Integer storageTier) {
            this.storageTier = storageTier;
            return this;
        }

        public SubscriptionResult setDailyDownloadQuota(Long dailyDownloadQuota) {
            this.dailyDownloadQuota = dailyDownloadQuota;
            return this;
        }

        public SubscriptionResult setRetentionPeriodMs(Long retentionPeriodMs) {
            this.retentionPeriodMs = retentionPeriodMs;
            return this;
        }

        public SubscriptionResult setPurgePeriodMs(Long purgePeriodMs) {
            this.purgePeriodMs = purgePeriodMs;
            return this;
        }

        public SubscriptionResult setMetadata(Map<String, String> metadata) {
            this.metadata = metadata;
            return this;
        }

        public SubscriptionResult setStorageTitle(String storageTitle) {
            this.storageTitle = storageTitle;
            return this;
        }

        public SubscriptionResult setStoragePerAccount(Long storagePerAccount) {
            this.storagePerAccount = storagePerAccount;
            return this;
        }

        public SubscriptionResult setUploadFileSizeLimit(Long uploadFileSizeLimit) {
            this.uploadFileSizeLimit = uploadFileSizeLimit;
            return this;
        }

        public SubscriptionResult setDevicesPerAccount(Map<DeviceType, Integer> devicesPerAccount) {
            this.devicesPerAccount = devicesPerAccount;
            return this;
        }

        public SubscriptionResult setFeatures(Map<String, String> features) {
            this.features = features;
            return this;
        }

        public SubscriptionResult setSettings(Map<String, String> settings) {
            this.settings = settings;
            return this;
        }

        public SubscriptionResult setMaxAccounts(Integer maxAccounts) {
            this.maxAccounts = maxAccounts;
            return this;
        }

        public SubscriptionResult setTotalAccounts(Integer totalAccounts) {
            this.totalAccounts = totalAccounts;
            return this;
        }

        public SubscriptionResult setMasterId(String masterId) {
            this.masterId = masterId;
            return this;
        }

        public SubscriptionResult setMasterName(String masterName) {
            this.masterName = masterName;
            return this;
        }

        public SubscriptionResult setValidFrom(Date validFrom) {
            this.validFrom = validFrom;
            return this;
        }

        public SubscriptionResult setValidTo(Date validTo) {
            this.validTo = validTo;
            return this;
        }

        public SubscriptionResult setValidToNoGrace(Date validToNoGrace) {
            this.validToNoGrace = validToNoGrace;
            return this;
        }

        public SubscriptionResult setCreated(Date created) {
            this.created = created;
            return this;
        }

        public SubscriptionResult setCanceled(Date canceled) {
            this.canceled = canceled;
            return this;
        }

        /**
         * Returns void, unlike most setters in this class, so it cannot be chained.
         */
        public void setDisabled(Date disabled) {
            this.disabled = disabled;
        }

        public SubscriptionResult setAccounts(List<SubscriptionAccount> accounts) {
            this.accounts = accounts;
            return this;
        }

        public SubscriptionResult setPricingPlanShortTitle(String pricingPlanShortTitle) {
            this.pricingPlanShortTitle = pricingPlanShortTitle;
            return this;
        }

        public SubscriptionResult setPricingPlanProductName(String pricingPlanProductName) {
            this.pricingPlanProductName = pricingPlanProductName;
            return this;
        }

        public SubscriptionResult setPricingPlanTitle(String pricingPlanTitle) {
            this.pricingPlanTitle = pricingPlanTitle;
            return this;
        }

        public SubscriptionResult setPurchaseProduct(String purchaseProduct) {
            this.purchaseProduct = purchaseProduct;
            return this;
        }

        public SubscriptionResult setOrigin(SubscriptionOrigin origin) {
            this.origin = origin;
            return this;
        }

        public SubscriptionResult setLastPaymentPayload(Map<String, String> lastPaymentPayload) {
            this.lastPaymentPayload = lastPaymentPayload;
            return this;
        }

        public SubscriptionResult setLastPaymentOrigin(String lastPaymentOrigin) {
            this.lastPaymentOrigin = lastPaymentOrigin;
            return this;
        }

        public SubscriptionResult setLastPaymentManageUrl(String lastPaymentManageUrl) {
            this.lastPaymentManageUrl = lastPaymentManageUrl;
            return this;
        }

        /**
         * Returns void, so a setter chain has to stop before this call.
         */
        public void setWillAutoRenew(Boolean willAutoRenew) {
            this.willAutoRenew = willAutoRenew;
        }

        public SubscriptionResult setSid(Long sid) {
            this.sid = sid;
            return this;
        }

        public SubscriptionResult setPaymentPending(Boolean paymentPending) {
            this.paymentPending = paymentPending;
            return this;
        }

        public SubscriptionResult setCurrentUserRole(UserRole currentUserRole) {
            this.currentUserRole = currentUserRole;
            return this;
        }

        /**
         * Returns void, so it cannot be chained.
         */
        public void setSubKeyPayload(Map<String, String> subKeyPayload) {
            this.subKeyPayload = subKeyPayload;
        }

        public SubscriptionResult setConsumableTypes(Set<ConsumableType> consumableTypes) {
            this.consumableTypes = consumableTypes;
            return this;
        }

        public SubscriptionResult setConsumableOnlyPlan(String consumableOnlyPlan) {
            this.consumableOnlyPlan = consumableOnlyPlan;
            return this;
        }

        /**
         * These three subsOrigin setters return void and cannot be chained.
         */
        public void setSubsOriginId(String subsOriginId) {
            this.subsOriginId = subsOriginId;
        }

        public void setSubsOriginName(String subsOriginName) {
            this.subsOriginName = subsOriginName;
        }

        public void setSubsOriginManageURL(String subsOriginManageURL) {
            this.subsOriginManageURL = subsOriginManageURL;
        }

        public Boolean getInTrial() {
            return isInTrial;
        }

        public SubscriptionResult setInTrial(Boolean inTrial) {
            isInTrial = inTrial;
            return this;
        }

        /**
         * Stores the given map reference; passing null replaces the initial empty map with null.
         */
        public SubscriptionResult setDisplayNumDevices(Map<DeviceType, Integer> displayNumDevices) {
            this.displayNumDevices = displayNumDevices;
            return this;
        }

        public Map<DeviceType, Integer> getDisplayNumDevices() {
            return displayNumDevices;
        }

        /**
         * Lists only a subset of the fields. Product title and edition, storage tier, quotas,
         * display devices, subscription origin ids and the trial flag are left out.
         */
        @Override
        public String toString() {
            return "SubscriptionResult{" +
                    "product='" + product + '\'' +
                    ", productLine='" + productLine + '\'' +
                    ", pricingPlan='" + pricingPlan + '\'' +
                    ", licenseType='" + licenseType + '\'' +
                    ", masterId='" + masterId + '\'' +
                    ", masterName='" + masterName + '\'' +
                    ", validFrom=" + validFrom +
                    ", validTo=" + validTo +
                    ", created=" + created +
                    ", canceled=" + canceled +
                    ", pricingPlanTitle='" + pricingPlanTitle + '\'' +
                    ", maxAccounts=" + maxAccounts +
                    ", storagePerAccount=" + storagePerAccount +
                    ", devicesPerAccount=" + devicesPerAccount +
                    ", features=" + features +
                    ", settings=" + settings +
                    ", metadata=" + metadata +
                    ", accounts=" + accounts +
                    ", origin=" + origin +
                    ", lastPaymentPayload=" + lastPaymentPayload +
                    ", lastPaymentOrigin='" + lastPaymentOrigin + '\'' +
                    ", lastPaymentManageUrl='" + lastPaymentManageUrl + '\'' +
                    ", willAutoRenew='" + willAutoRenew + '\'' +
                    ", sid=" + sid +
                    "', subKeyPayload=" + subKeyPayload +
                    ", paymentPending='" + paymentPending +
                    '}';
        }
    }

    /**
     * The event names SubscriptionEventRequest stores as a String through name().
     * getEventTypeAsEnum converts them back with valueOf, so the match has to be exact, including
     * case.
     */
    enum SubscriptionEventType {
        SUBSCRIPTION_INITIAL_PURCHASE,
        SUBSCRIPTION_INITIAL_PURCHASE_FAILED,
        SUBSCRIPTION_UPGRADE,
        SUBSCRIPTION_UPGRADE_FAILED,
        SUBSCRIPTION_RENEW,
        SUBSCRIPTION_RENEWAL_STOPPED,
        SUBSCRIPTION_RENEWAL_RESTORED,
        SUBSCRIPTION_REVOKED,
        SUBSCRIPTION_REVOKED_UPDATE,
        SUBSCRIPTION_PAYMENT_FAILED,
        SUBSCRIPTION_CANCELLED,
        SUBSCRIPTION_TERMINATE,
        SUBSCRIPTION_PAYMENT_PENDING
    }

    /**
     * Request body of the subscription-event command. The event type is kept as a String, so
     * unknown values can arrive without failing deserialisation.
     */
    @Description("Holds information about subscription event happened for payment on particular payment provider")
    class SubscriptionEventRequest {
        @Description("Subscription id")
        @Example("123456789")
        private Long subscription;

        @Description("Event type")
        @Example("SUBSCRIPTION_INITIAL_PURCHASE")
        private String eventType;

        /**
         * Declared as the concrete HashMap type, which both the constructor and setPayload
         * require.
         */
        @Description("Payload containing information about payment")
        @Example("{orderId:2188932, product_id:com.fenlerel.office.windows.personal.yearly, payment_system:stripe}")
        private HashMap<String, String> payload;

        /**
         * Sample instance: the argument is ignored, and the event type is the name of
         * SUBSCRIPTION_INITIAL_PURCHASE with a fixed six-entry payload.
         */
        public SubscriptionEventRequest(String dummy) {
            subscription = 123456789L;
            eventType = SubscriptionEventType.SUBSCRIPTION_INITIAL_PURCHASE.name();
            payload = new HashMap<>();
            payload.put("profileId", "637743873-1");
            payload.put("expiration_time", "2021-03-01 03:09:52 UTC");
            payload.put("orderId", "1835587");
            payload.put("cancellation_reason", "cancelled_by_user");
            payload.put("is_in_trial_period", "false");
            payload.put("auto_renewing", "true");
        }

        /**
         * Stores eventType.name(), so a null enum argument throws NullPointerException here.
         */
        public SubscriptionEventRequest(Long subscription, SubscriptionEventType eventType, HashMap<String, String> payload) {
            this.subscription = subscription;
            this.eventType = eventType.name();
            this.payload = payload;
        }

        public SubscriptionEventRequest() {}

        public String getEventType() {
            return eventType;
        }

        /**
         * Maps the stored String back to the enum. "SUBSCRIPTION_RENEW" gives SUBSCRIPTION_RENEW,
         * while "subscription_renew" throws IllegalArgumentException and is turned into null. A
         * null eventType makes valueOf throw NullPointerException, which this catch does not
         * handle.
         */
        public SubscriptionEventType getEventTypeAsEnum() {
            try {
                return SubscriptionEventType.valueOf(eventType);
            } catch (IllegalArgumentException ex) {
                // Logs a fixed message key only, not the rejected value, and then reports the
                // unknown type by returning null.
                UtilLogger.log("UNKNOWN_MOBISTORE_SUBSCRIPTION_EVENT_TYPE");
                return null;
            }
        }

        public HashMap<String, String> getPayload() {
            return payload;
        }

        public Long getSubscription() {
            return subscription;
        }

        /**
         * Reads is_in_trial_period from the payload, which must be non-null. "true" or "TRUE"
         * gives true, a missing entry or "" gives null, and any other text, such as "yes", gives
         * false through Boolean.parseBoolean.
         */
        public Boolean getTrial() {
            String trialStr = getPayload().get("is_in_trial_period");
            return trialStr == null || trialStr.isEmpty() ? null : Boolean.parseBoolean(trialStr);
        }

        /**
         * Accepts any string; the value is only checked later, when getEventTypeAsEnum is called.
         */
        public void setEventType(String eventType) {
            this.eventType = eventType;
        }

        public void setPayload(HashMap<String, String> payload) {
            this.payload = payload;
        }

        public void setSubscription(Long subscription) {
            this.subscription = subscription;
        }
    }

    /**
     * Account id plus optional display name, used by the ext add-account commands.
     */
    @Description("Holds id and name of user's account")
    class SubAccount {
        /**
         * Sample instance: the argument is ignored and a fixed id and name are set.
         */
        public SubAccount(String dummy) {
            id = "test@account.example";
            name = "Test Account 123";
        }

        public SubAccount() {}

        /**
         * Wraps a bare id or email as the SubAccount id with a null name, so it can be passed
         * where a SubAccount is required.
         */
        public static SubAccount convert(String account) {
            return new SubAccount(account, null);
        }

        /**
         * Converts each element in iteration order. An empty collection gives an empty list, and a
         * null collection throws NullPointerException at the loop.
         */
        public static List<SubAccount> convert(Collection<String> accounts) {
            List<SubAccount> list = new ArrayList<>();
            for (String account : accounts) {
                list.add(SubAccount.convert(account));
            }
            return list;
        }

        @Example(builder = Example.UUIDBuilder.class)
        @Description("Account id")
        private String id;

        @Example(value = "John Smith")
        @Description("Account name")
        private String name;

        /**
         * Stores both values as given; name may be null, as convert passes it.
         */
        public SubAccount(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "SubAccount{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

}
