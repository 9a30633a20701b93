/*
 * Declares the partner API as annotated method signatures with no bodies. Each method pairs a
 * command name under the "partners" path with the auth types allowed to call it, a swagger
 * category and description text, and example values for most parameters. The interface fixes only
 * command names, parameter names and order, boxed or primitive types, and nullability markers.
 * Login comes first in a session, because its description says the token it returns is used in all
 * partner API calls, and logout ends that token. The nested Categories constants group the
 * commands, and the nested Util builders produce sample paginated results for @Example references.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.BillingPeriod;
import com.fenlerel.connect.common.beans.BlockedProfile;
import com.fenlerel.connect.common.beans.GroupEventInfo;
import com.fenlerel.connect.common.beans.GroupFileOrMember;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.beans.GroupSearchResult;
import com.fenlerel.connect.common.beans.ListSubKeysSortOptions;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.beans.PartnerAccountId;
import com.fenlerel.connect.common.beans.PartnerAccountProfile;
import com.fenlerel.connect.common.beans.PartnerActivationDetails;
import com.fenlerel.connect.common.beans.PartnerBatchProfile;
import com.fenlerel.connect.common.beans.PartnerProfile;
import com.fenlerel.connect.common.beans.PartnerResellerId;
import com.fenlerel.connect.common.beans.PartnerResellerProfile;
import com.fenlerel.connect.common.beans.PartnerSubInfo;
import com.fenlerel.connect.common.beans.PartnerSubscriptionKeyProfile;
import com.fenlerel.connect.common.beans.PartnerSubscriptionProfile;
import com.fenlerel.connect.common.beans.PartnerToken;
import com.fenlerel.connect.common.beans.PartnerTransactionProfile;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.Server;
import com.fenlerel.connect.common.io.Transactionless;
import com.fenlerel.connect.common.swagger.SwaggerOp;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@Path(value = "partners")
@Server(value = Server.Type.connect, resource = "/api")
@SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.no)
public interface Partners {

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "account-create")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageAccounts)
    @Description(value =
            "Create new partner account.\n" +
            "Only master account can execute this method.\n" +
            "Returns partner account info (id, name, email).\n")
    @NonNull PartnerAccountId accountCreate(
            @NonNull
            @Description("Partner account email")
            @Example(builder = Example.EmailBuilder.class)
            @Param("email") String email,
            @NonNull
            @Description("Partner account password")
            @Example("password")
            @Param("password") String password
    );

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "account-delete")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageAccounts)
    @Description(value =
            "Delete partner account.\n" +
            "Only master account can delete other accounts.\n")
    @Nullable Void accountDelete(
            @NonNull
            @Description("Account id")
            @Example(builder = Example.LargeLong.class)
            @Param("id") Long id);

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "account-edit")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageAccounts)
    @Description(value =
            "Edit partner account profile.\n" +
            "Master account can edit every account's profile.\n" +
            "Each account can edit his own profile.\n" +
            "Metadata is a free String to String map that should contain data such as phone, address, position, or anything else.\n")
    @NonNull PartnerAccountProfile accountEdit(
            @NonNull
            @Description("Partner account id")
            @Example(builder = Example.LargeLong.class)
            @Param("id") Long id,
            @NonNull
            @Description("Partner account new email")
            @Example(builder = Example.EmailBuilder.class)
            @Param("email") String email,
            @NonNull
            @Description("Partner account new name")
            @Example("New Name")
            @Param("name") String name,
            @NonNull
            @Description("Partner account new metadata")
            @Example("{city:Sofia, phone:+555-000-111}")
            @Param("metadata") Map<String, String> metadata
    );

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "account-change-pass")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageAccounts)
    @Description(value =
            "Change password of the currently logged account.\n" +
            "Needs old password to verify.\n")
    @Nullable Void accountChangePass(
            @NonNull
            @Description("Old password")
            @Example("old-password")
            @Param("old-password") String oldPass,
            @NonNull
            @Description("New password")
            @Example("new-password")
            @Param("new-password") String newPass
    );

    @Authorisation({Authorisation.Type.partner})
    @Command(value = "account-profile-current")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageAccounts)
    @Description(value =
            "Returns complete account profile of the currently logged user.\n")
    @NonNull PartnerAccountProfile accountProfile();


    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "account-profile")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageAccounts)
    @Description(value =
            "Returns complete account profile of the partner account for the id parameter.\n" +
            "If the ID parameter is the same as the ID of the logged-in partner account - the method will be executed.\n" +
            "Otherwise only master account has permissions to load other partner account's complete profile.\n")
    @NonNull PartnerAccountProfile accountProfile(
            @NonNull
            @Description("Partner account id")
            @Example(builder = Example.LargeLong.class)
            @Param("id") Long id
    );

    /**
     * Returns a plain List rather than PaginatedResults. The signature has no cursor or size
     * parameter, so there is no paging, and the whole set arrives in one response. The items are
     * PartnerAccountId, the type that accountCreate returns, which holds the id, name and email
     * named in the description rather than a full profile.
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "accounts-list")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageAccounts)
    @Description(value =
            "Returns a list of all accounts (id, name, email) of the partner.\n" +
            "Only master account can execute this method.\n")
    @NonNull List<PartnerAccountId> accountsList();

     /**
      * The hide flag is a primitive boolean, so it can never be null and a caller must state true
      * or false. One command therefore covers both hiding and showing. The result is the batch's
      * PartnerBatchProfile. Neither the parameters nor the return carry nullability markers,
      * unlike the account commands above.
      */
     @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
     @Command(value = "batch-hide")
     @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Batches)
     @Description(value =
         "Hide or show a batch.\n")
     PartnerBatchProfile batchHide(
         @Description("Batch id")
         @Example(builder = Example.UUIDBuilder.class)
         @Param("batch") String batchId,
         @Description("Hide")
         @Example("true")
         @Param("hide") boolean hide);

     @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
     @Command(value = "batch-rename")
     @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Batches)
     @Description(value =
         "Rename a batch.\n")
     PartnerBatchProfile batchRename(
             @Description("Batch id")
             @Example(builder = Example.UUIDBuilder.class)
             @Param("batch") String batchId,
             @Description("Batch name")
             @Example("My batch")
             @Param("name") String name
     );

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "batch-delete")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Batches)
    @Description(value =
            "Delete a batch.\n")
    Void batchDelete(
            @Description("Batch id")
            @Example(builder = Example.UUIDBuilder.class)
            @Param("batch") String batchId
    );

    /**
     * Disabling and hiding are separate flags set by separate commands, batch-disable and
     * batch-hide. Each takes a primitive boolean and returns the batch profile, and nothing in the
     * signatures ties one flag to the other. Passing false reverses the call, so enabling and
     * disabling go through this one method.
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "batch-disable")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Batches)
    @Description(value =
            "Disable or enable a batch.\n")
    PartnerBatchProfile batchDisable(
            @Description("Batch id")
            @Example(builder = Example.UUIDBuilder.class)
            @Param("batch") String batchId,
            @Description("Disable")
            @Example("true")
            @Param("disable") boolean disable);

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-assign-subscription")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Subscriptions)
    @Description(value =
            "Assign subscription to a partner account in order to manage this subscription.\n")
    @NonNull Void assignSubscription(
            @NonNull
            @Description("Batch id")
            @Example(builder = Example.LargeLong.class)
            @Param("id") Long subscription,
            @NonNull
            @Description("Partner's account id")
            @Example(builder = Example.LargeLong.class)
            @Param("user-id") Long userId);

    /**
     * Follows assignSubscription: the same "id" and "user-id" parameter names and a Void result.
     * Here, though, the id is a String batch id with a UUID example rather than a Long
     * subscription id. The two commands also sit in different categories, Batches and
     * Subscriptions.
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-assign-batch")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Batches)
    @Description(value =
            "Assign subscriptions key batch to a partner account in order to manage this batch.\n")
    @NonNull Void assignBatch(
            @NonNull
            @Description("Batch id")
            @Example(builder = Example.UUIDBuilder.class)
            @Param("id") String batch,
            @NonNull
            @Description("Partner's account id")
            @Example(builder = Example.LargeLong.class)
            @Param("user-id") Long userId);


    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "edit-max-activations")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Batches)
    @Description(value =
            "Edit the maximum number of activations for a given key.\n")
    @NonNull PartnerSubscriptionKeyProfile editMaxActivations(
            @NonNull
            @Description("Subscription key")
            @Example("ABCD-EFGH")
            @Param("key") String key,
            @Nullable
            @Description("New max activations.")
            @Example("10")
            @Param("activations") Integer maxActivations);

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "list-key-activations")
    @Transactionless
    @Example(builder = Util.PartnerListKeys.class)
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Batches)
    @Description(value =
            "Retrieve a paginated list of subscriptions that have been activated using a specific subscription key.\n")
    @NonNull PaginatedResults<PartnerSubInfo> listKeyActivations(
            @NonNull
            @Description("Subscription key")
            @Example("ABCD-EFGH")
            @Param("id") String key,
            @Nullable
            @Description("Cursor for next page")
            @Example(builder = Example.UUIDBuilder.class)
            @Param("cursor") String cursor,
            @Nullable
            @Description("Order most recent activations first; default: true")
            @Example("false")
            @Param("newest-first") Boolean newestFirst,
            @Nullable
            @Description("Result size; How much results to return; default : 20;")
            @Example(value = "20")
            @Param(value = "size") Integer size);

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "list-key-conversions")
    @Transactionless
    @Example(builder = Util.PartnerListKeys.class)
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Batches)
    @Description(value =
            "Retrieve a paginated list of subscriptions that have been activated using a specific subscription key\n" +
            "and have been converted to a full subscription.\n")
    @NonNull PaginatedResults<PartnerSubInfo> listKeyConversions(
            @Description("Subscription key")
            @Example("ABCD-EFGH")
            @Param("id") @NonNull String key,
            @Description("Cursor for next page")
            @Example(builder = Example.UUIDBuilder.class)
            @Param("cursor") @Nullable String cursor,
            @Description("Order most recent activations first; default: true")
            @Example("false")
            @Param("newest-first") @Nullable Boolean newestFirst,
            @Description("Result size; How much results to return; default : 20;")
            @Example(value = "20")
            @Param(value = "size") @Nullable Integer size);

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "list-subsctiption-keys")
    @Example(builder = Util.PartnerListKeys.class)
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Batches)
    @Description(value =
            "Retrieve a paginated list of subscription keys within a specific batch.\n")
    PaginatedResults<PartnerSubscriptionKeyProfile> listKeys(
            @Description("Batch id")
            @Example(builder = Example.UUIDBuilder.class)
            @Param("id") String id,
            @Description("List options")
            @Param("options") ListOptions options);

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "list-subscription-keys-sorted")
    @Example(builder = Util.PartnerListKeys.class)
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Batches)
    @Description(value =
            "Retrieve a paginated list of subscription keys within a specific batch,\n" +
            "sorted according to the provided options.\n")
    PaginatedResults<PartnerSubscriptionKeyProfile> listKeysSorted(
            @Description("Batch id")
            @Example(builder = Example.UUIDBuilder.class)
            @Param("id") String id,
            @Description("List sort options")
            @Param("options") ListSubKeysSortOptions options);

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-edit")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageInfo)
    @Description(value =
            "Edit partner profile (name and metadata).\n" +
            "Only master account can edit partner profile.\n")
    @NonNull PartnerProfile editPartnerInfo(
            @NonNull
            @Description("Partner new name")
            @Example("New Partner Name")
            @Param("name") String name,
            @NonNull
            @Description("Partner new metadata")
            @Example("{address:address, vat:vat, country:country}")
            @Param("metadata") Map<String, String> metadata
    );

    @Command(value = "find-activation")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Batches
            , generateSwagger = SwaggerOp.GenSwagger.yes)
    @Description(value =
            "Find an activation for a given key.\n")
    PartnerActivationDetails findActivation(
            @Description("Key")
            @Example("ABCD-EFGH")
            @Param("key") @Nullable String key
    );

    @Command("force-change-master")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Subscriptions)
        @Transactionless
    @Description(
            "Force change master for a subscription.\n")
    void forceChangeMaster(@Param("subscription") @Description("Subscription id")
                    @Example(builder = Example.LargeLong.class) Long subscription,
                           @Param("email") @Description("New master email")
                         @Example(builder = Example.EmailBuilder.class) String email);

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-get-batch-details")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Batches)
    @Description(value =
            "Retrieve single subscription keys batch profile by id.\n" +
            "If batch does not belong to this partner - ppAccessDenied error is returned.\n" +
            "If batch not found - ppBatchNotFound is returned.\n")
    @NonNull PartnerBatchProfile partnerBatchDetails(
            @NonNull
            @Description("Batch id")
            @Example(builder = Example.UUIDBuilder.class)
            @Param("id") String batchId
    );

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-list-transactions")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageInfo)
    @Description(value =
            "Retrieve a paginated list of transactions associated with the authenticated partner account.\n")
    @Example(builder = Util.PartnerListTransactions.class)
    @NonNull PaginatedResults<PartnerTransactionProfile> partnerListTransactions(
            @Nullable
            @Description("Cursor for next page")
            @Example(builder = Example.UUIDBuilder.class)
            @Param("cursor") String cursor);

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-list-subscriptions")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Subscriptions)
    @Description(value =
            "Retrieve a paginated list of subscriptions associated with a specific reseller.\n")
    @Example(builder = Util.PartnerListSubscriptions.class)
    @NonNull PaginatedResults<PartnerSubscriptionProfile> partnerListSubscriptions(
            @NonNull
            @Description("Reseller id")
            @Example(builder = Example.LargeLong.class)
            @Param("id") Long resellerId,
            @Nullable
            @Description("Cursor for next page")
            @Example(builder = Example.UUIDBuilder.class)
            @Param("cursor") String cursor);

    /**
     * Mirrors partnerListSubscriptions for batches: the same "id" and "cursor" parameters and the
     * same paging shape, with a sample from Util.PartnerListBatches. The PartnerBatchProfile items
     * are the same type that partnerBatchDetails, batchHide, batchRename and batchDisable return.
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-list-batches")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Batches)
    @Description(value =
            "Retrieve a paginated list of subscription key batches associated with a specific reseller.\n")
    @Example(builder = Util.PartnerListBatches.class)
    @NonNull PaginatedResults<PartnerBatchProfile> partnerListBatches(
            @NonNull
            @Description("Reseller id")
            @Example(builder = Example.LargeLong.class)
            @Param("id") Long reseller,
            @Nullable
            @Description("Cursor for next page")
            @Example(builder = Example.UUIDBuilder.class)
            @Param("cursor") String cursor);

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-create-subscription")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Subscriptions)
    @Description(value =
            "Create subscription ('complex subscription', 'business subscription').\n" +
            "Subscription might be associated with a reseller, but not necessarily.\n" +
            "Subscription is assigned to the currently logged user.\n" +
            "Length of billing period is 1.\n" +
            "No additional metadata.\n")
    PartnerSubscriptionProfile partnerCreateSubscription(
            @Description("Reseller id")
            @Example(builder = Example.LargeLong.class)
            @Param("reseller") Long reseller,
            @Description("Product Id")
            @Example("OFFICESUITE_NOW")
            @Param("product") String product,
            @Description("Pricing plan id")
            @Example("personal")
            @Param("plan") String plan,
            @Description("Number of seats in subscription")
            @Example("10")
            @Param("users") Integer seats,
            @Description("Master of the subscription")
            @Example(builder = Example.EmailBuilder.class)
            @Param("master") String master,
            @Description("Billing period; values: monthly, yearly")
            @Param("period") BillingPeriod period
    );

    /**
     * Adds delta and metadata to the plain create. Here delta is a boxed Integer, whereas the
     * batch generators take delta as a primitive int, so null can only be passed to this variant.
     * Its description lists 5, 6 and 8 as lengths, and the example uses 5. The metadata example is
     * a single company_name entry.
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-create-subscription-delta")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Subscriptions)
    @Description(value =
            "Create subscription ('complex subscription', 'business subscription').\n" +
            "Subscription might be associated with a reseller, but not necessarily.\n" +
            "Subscription is assigned to the currently logged user.\n" +
            "Length of billing period is passed as a parameter.\n" +
            "Additional metadata parameter to store information such as company name.\n")
    PartnerSubscriptionProfile partnerCreateSubscriptionDelta(
        @Description("Reseller id")
        @Example(builder = Example.LargeLong.class)
        @Param("reseller") Long reseller,
        @Description("Product Id")
        @Example("OFFICESUITE_NOW")
        @Param("product") String product,
        @Description("Pricing plan id")
        @Example("personal")
        @Param("plan") String plan,
        @Description("Number of seats in subscription")
        @Example("10")
        @Param("users") Integer seats,
        @Description("Master of the subscription")
        @Example(builder = Example.EmailBuilder.class)
        @Param("master") String master,
        @Description("Billing period; values: monthly, yearly")
        @Param("period") BillingPeriod period,
        @Description("Length of billing period: 5, 6, 8")
        @Example("5")
        @Param("delta") Integer delta,
        @Description("Meta data")
        @Example("{company_name:Business_OneOff001}")
        @Param("metadata") Map<String, String> meta
    );

    /**
     * Sits between the plain and delta variants, with metadata but no delta. Together the three
     * commands cover no extras, metadata only, and delta plus metadata. The metadata is a plain
     * Map, so any Map implementation compiles here.
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-create-subscription-with-meta")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Subscriptions)
    @Description(value =
            "Create subscription ('complex subscription', 'business subscription').\n" +
            "Subscription might be associated with a reseller, but not necessarily.\n" +
            "Subscription is assigned to the currently logged user.\n" +
            "Length of billing period is 1.\n" +
            "Additional metadata parameter to store information such as company name.\n")
    PartnerSubscriptionProfile partnerCreateSubscriptionWithMeta(
        @Description("Reseller id")
        @Example(builder = Example.LargeLong.class)
        @Param("reseller") Long reseller,
        @Description("Product Id")
        @Example("OFFICESUITE_NOW")
        @Param("product") String product,
        @Description("Pricing plan id")
        @Example("personal")
        @Param("plan") String plan,
        @Description("Number of seats in subscription")
        @Example("10")
        @Param("users") Integer seats,
        @Description("Master of the subscription")
        @Example(builder = Example.EmailBuilder.class)
        @Param("master") String master,
        @Description("Billing period; values: monthly, yearly")
        @Param("period") BillingPeriod period,
        @Description("Meta data")
        @Example("{company_name:Business_OneOff001}")
        @Param("metadata") Map<String, String> meta
    );

    /**
     * Shares its Java name with the six-argument partnerCreateSubscription but is bound to
     * partner-create-sub-and-assign. It adds an account to assign to, plus delta and metadata. The
     * metadata is declared as HashMap rather than Map, unlike every other metadata parameter here,
     * so a caller holding another kind of Map, such as a TreeMap, must copy it into a HashMap
     * before the call compiles.
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-create-sub-and-assign")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Subscriptions)
    @Description(value =
            "Create subscription ('complex subscription', 'business subscription').\n" +
            "Subscription might be associated with a reseller, but not necessarily.\n" +
            "Subscription is assigned to the account passed as a parameter.\n" +
            "Length of billing period is passed as a parameter.\n" +
            "Additional metadata parameter to store information such as company name.\n")
    PartnerSubscriptionProfile partnerCreateSubscription(
        @Description("Reseller id")
        @Example(builder = Example.LargeLong.class)
        @Param("reseller") Long reseller,
        @Description("Assign to account id")
        @Example(builder = Example.LargeLong.class)
        @Param("account") Long account,
        @Description("Product Id")
        @Example("OFFICESUITE_NOW")
        @Param("product") String product,
        @Description("Pricing plan id")
        @Example("personal")
        @Param("plan") String plan,
        @Description("Number of seats in subscription")
        @Example("10")
        @Param("users") Integer seats,
        @Description("Master of the subscription")
        @Example(builder = Example.EmailBuilder.class)
        @Param("master") String master,
        @Description("Billing period; values: monthly, yearly")
        @Param("period") BillingPeriod period,
        @Description("Length of billing period: 5, 6, 8")
        @Example("5")
        @Param("delta") Integer delta,
        @Description("Meta data")
        @Example("{company_name:Business_OneOff001}")
        @Param("metadata") HashMap<String, String> meta
    );

    /**
     * Edit subscription master.
     * @param subscription subscription id
     * @param master new master
     * @return edited subscription
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-edit-subscription-master")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Subscriptions)
    @Description(value =
            "Edit subscription master.\n")
    PartnerSubscriptionProfile partnerEditSubscriptionMaster(
        @Description("Subscription id")
        @Example(builder = Example.LargeLong.class)
        @Param("subscription") Long subscription,
        @Description("New Master of the subscription")
        @Example(builder = Example.EmailBuilder.class)
        @Param("new-master") String master
    );

    /**
     * Edit subscription meta.
     * @param subscription subscription id
     * @param meta new meta
     * @return edited subscription
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-edit-subscription-meta")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Subscriptions)
    @Description(value =
            "Edit subscription metadata.\n")
    PartnerSubscriptionProfile partnerEditSubscriptionMeta(
        @Description("Subscription id")
        @Example(builder = Example.LargeLong.class)
        @Param("subscription") Long subscription,
        @Description("Meta data")
        @Example("{company_name:Business_OneOff001}")
        @Param("metadata") Map<String, String> meta
    );

    /**
     * Extend subscription.
     * @param id subscription id
     * @param period billing period
     * @return extended subscription
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-extend-subscription")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Subscriptions)
    @Description(value =
            "Extend subscription ('complex subscription', 'business subscription') for a certain amount of time.\n" +
            "Number of billing periods is 1.\n")
    PartnerSubscriptionProfile partnerExtendSubscription(
        @Description("Subscription id")
        @Example(builder = Example.LargeLong.class)
        @Param("subscription") Long id,
        @Description("Billing period; values: monthly, yearly")
        @Param("period") BillingPeriod period
    );

    /**
     * Extend subscription with parameters.
     * @param id subscription id
     * @param period billing period
     * @param delta billing period delta
     * @return extended subscription
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-extend-subscription-delta")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Subscriptions)
    @Description(value =
            "Extend subscription ('complex subscription', 'business subscription') for a certain amount of time.\n" +
            "Number of billing periods is passed as a parameter.\n")
    PartnerSubscriptionProfile partnerExtendSubscription(
            @Description("Subscription id")
            @Example(builder = Example.LargeLong.class)
            @Param("subscription") Long id,
            @Description("Billing period; values: monthly, yearly")
            @Param("period") BillingPeriod period,
            @Description("Number billing periods")
            @Example("1")
            @Param("delta") Integer delta
    );

    /**
     * Generate a new subscription keys batch.
     * @param reseller reseller id
     * @param product product id
     * @param plan pricing plan id
     * @param period billing period
     * @param delta billing period delta
     * @param keys total keys count
     * @return generated batch
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-gen-batch-px")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.GenBatch)
    @Description(value =
            "Generate new subscriptions key batch.\n" +
            "The batch must be associated with a pricing plan and period.\n" +
            "Batch might be associated with a reseller, but not necessarily.\n" +
            "Batch id is generated.\n" +
            "Batch name is batch id.\n" +
            "Batch is assigned to the currently logged user.\n" +
            "Number of seats is variable.\n" +
            "Billing period delta is passed as a parameter.\n" +
            "Number of activations per keys is 1.\n")
    PartnerBatchProfile partnerGenerateBatch(
            @Description("Reseller id; might be null")
            @Example(builder = Example.LargeLong.class)
            @Param("reseller") Long reseller,
            @Description("Product Id; Always 'OFFICESUITE_NOW'")
            @Example("OFFICESUITE_NOW")
            @Param("product") String product,
            @Description("Pricing plan id")
            @Example("personal")
            @Param("plan") String plan,
            @Description("Billing period; values: monthly, yearly")
            @Param("period") BillingPeriod period,
            @Description("Billing period delta; number of months, or years")
            @Example("4")
            @Param("delta") int delta,
            @Description("Number of subscription keys")
            @Example("200")
            @Param("count") Integer keys
    );

    /**
     * Generate a new subscription keys batch.
     * @param reseller reseller id
     * @param product product id
     * @param plan pricing plan id
     * @param period billing period
     * @param keys total keys count
     * @return generated batch
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-gen-batch")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.GenBatch)
    @Description(value =
            "Generate new subscriptions key batch.\n" +
            "The batch must be associated with a pricing plan and period.\n" +
            "Batch might be associated with a reseller, but not necessarily.\n" +
            "Batch id is generated.\n" +
            "Batch name is batch id.\n" +
            "Batch is assigned to the currently logged user.\n" +
            "Number of seats is variable.\n" +
            "Billing period delta is 1.\n" +
            "Number of activations per keys is 1.\n")
    PartnerBatchProfile partnerGenerateBatch(
            @Description("Reseller id; might be null")
            @Example(builder = Example.LargeLong.class)
            @Param("reseller") Long reseller,
            @Description("Product Id; Always 'OFFICESUITE_NOW'")
            @Example("OFFICESUITE_NOW")
            @Param("product") String product,
            @Description("Pricing plan id")
            @Example("personal")
            @Param("plan") String plan,
            @Description("Billing period; values: monthly, yearly")
            @Param("period") BillingPeriod period,
            @Description("Number of subscription keys")
            @Example("200")
            @Param("count") Integer keys
    );

    /**
     * Generate a new subscription keys batch. Passes additional
     * param batchId to set batch id manually.
     * @param batchId batch id
     * @param reseller reseller id
     * @param assignToId assign to account id
     * @param product product id
     * @param plan pricing plan id
     * @param period billing period
     * @param delta billing period delta
     * @param keys total keys count
     * @param usageCount number of activations per activation key
     * @return generated batch
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-gen-batch-and-assign")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.GenBatch)
    @Description(value =
            "Generate new subscriptions key batch.\n" +
            "The batch must be associated with a pricing plan and period.\n" +
            "Batch might be associated with a reseller, but not necessarily.\n" +
            "Batch id is passed as a parameter.\n" +
            "Batch name is batch id.\n" +
            "Batch is assigned to the account passed as a parameter.\n" +
            "Number of seats is variable.\n" +
            "Billing period delta is passed as a parameter.\n" +
            "Number of activations per keys is passed as a parameter.\n")
    PartnerBatchProfile partnerGenerateBatch(
            @Description("Batch id; cannot be null")
            @Example(builder = Example.UUIDBuilder.class)
            @Param("batch-id") String batchId,
            @Description("Reseller id; might be null")
            @Example(builder = Example.LargeLong.class)
            @Param("reseller") Long reseller,
            @Description("Assign to account id; might be null")
            @Example(builder = Example.LargeLong.class)
            @Param("account") Long assignToId,
            @Description("Product Id; Always 'OFFICESUITE_NOW'")
            @Example("OFFICESUITE_NOW")
            @Param("product") String product,
            @Description("Pricing plan id")
            @Example("personal")
            @Param("plan") String plan,
            @Description("Billing period; values: monthly, yearly")
            @Param("period") BillingPeriod period,
            @Description("Billing period delta; number of months, or years")
            @Example("4")
            @Param("delta") int delta,
            @Description("Number of subscription keys")
            @Example("200")
            @Param("count") Integer keys,
            @Description("Number of activations per keys")
            @Example("200")
            @Param("activations") Integer usageCount
    );

    /**
     * Generate a new subscription keys batch.
     * @param batchId batch id
     * @param reseller reseller id
     * @param assignToId assign to account id
     * @param product product id
     * @param plan pricing plan id
     * @param period billing period
     * @param delta billing period delta
     * @param keys total keys count
     * @param usageCount number of activations / users
     * @param numSeats number of seats for a business plan
     * @return generated batch
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-gen-batch-wth-seats")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.GenBatch)
    @Description(value =
            "Generate new subscriptions key batch.\n" +
            "The batch must be associated with a pricing plan and period.\n" +
            "Batch might be associated with a reseller, but not necessarily.\n" +
            "Batch id is passed as a parameter.\n" +
            "Batch name is batch id.\n" +
            "Batch is assigned to the account passed as a parameter.\n" +
            "Number of seats is passed as a parameter.\n" +
            "Billing period delta is passed as a parameter.\n" +
            "Number of activations per keys is passed as a parameter.\n")
    PartnerBatchProfile partnerGenerateBatch(
            @Description("Batch id; cannot be null")
            @Example(builder = Example.UUIDBuilder.class)
            @Param("batch-id") String batchId,
            @Description("Reseller id; might be null")
            @Example(builder = Example.LargeLong.class)
            @Param("reseller") Long reseller,
            @Description("Assign to account id; might be null")
            @Example(builder = Example.LargeLong.class)
            @Param("account") Long assignToId,
            @Description("Product Id; Always 'OFFICESUITE_NOW'")
            @Example("OFFICESUITE_NOW")
            @Param("product") String product,
            @Description("Pricing plan id")
            @Example("personal")
            @Param("plan") String plan,
            @Description("Billing period; values: monthly, yearly")
            @Param("period") BillingPeriod period,
            @Description("Billing period delta; number of months, or years")
            @Example("4")
            @Param("delta") int delta,
            @Description("Number of subscription keys")
            @Example("200")
            @Param("count") Integer keys,
            @Description("Number of activations per keys")
            @Example("200")
            @Param("activations") Integer usageCount,
            @Description("Number of seats if subscription is of business plan")
            @Example("15")
            @Param("num-seats") Integer numSeats
    );

    /**
     * Generate a new subscription keys batch. Passes additional
     * param batchId to set batch id manually.
     * @param batchId batch id
     * @param reseller reseller id
     * @param product product id
     * @param plan pricing plan id
     * @param period billing period
     * @param delta billing period delta
     * @param keys total keys count
     * @return generated batch
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-gen-batch-id-px")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.GenBatch)
    @Description(value =
            "Generate new subscriptions key batch.\n" +
            "The batch must be associated with a pricing plan and period.\n" +
            "Batch might be associated with a reseller, but not necessarily.\n" +
            "Batch id is passed as a parameter.\n" +
            "Batch name is batch id.\n" +
            "Batch is assigned to the currently logged user.\n" +
            "Number of seats is variable.\n" +
            "Billing period delta is passed as a parameter.\n" +
            "Number of activations per keys is 1.\n")
    PartnerBatchProfile partnerGenerateBatch(
            @Description("Batch id; cannot be null")
            @Example(builder = Example.UUIDBuilder.class)
            @Param("batch-id") String batchId,
            @Description("Reseller id; might be null")
            @Example(builder = Example.LargeLong.class)
            @Param("reseller") Long reseller,
            @Description("Product Id; Always 'OFFICESUITE_NOW'")
            @Example("OFFICESUITE_NOW")
            @Param("product") String product,
            @Description("Pricing plan id")
            @Example("personal")
            @Param("plan") String plan,
            @Description("Billing period; values: monthly, yearly")
            @Param("period") BillingPeriod period,
            @Description("Billing period delta; number of months, or years")
            @Example("4")
            @Param("delta") int delta,
            @Description("Number of subscription keys")
            @Example("200")
            @Param("count") Integer keys
    );

    /**
     * Generate a new subscription keys batch. Passes additional
     * param batchId to set batch id manually and number of activations
     * for given batch keys.
     * @param batchId batch id
     * @param reseller reseller id
     * @param product product id
     * @param plan pricing plan id
     * @param period billing period
     * @param delta billing period delta
     * @param keys total keys count
     * @param activations hom many activations has each key
     * @return generated batch
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-gen-batch-id-px-nact")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.GenBatch)
    @Description(value =
            "Generate new subscriptions key batch.\n" +
            "The batch must be associated with a pricing plan and period.\n" +
            "Batch might be associated with a reseller, but not necessarily.\n" +
            "Batch id is passed as a parameter.\n" +
            "Batch name is batch id.\n" +
            "Batch is assigned to the currently logged user.\n" +
            "Number of seats is variable.\n" +
            "Billing period delta is passed as a parameter.\n" +
            "Number of activations per keys is passed as a parameter.\n")
    PartnerBatchProfile partnerGenerateBatch(
            @Description("Batch id; cannot be null")
            @Example(builder = Example.UUIDBuilder.class)
            @Param("batch-id") String batchId,
            @Description("Reseller id; might be null")
            @Example(builder = Example.LargeLong.class)
            @Param("reseller") Long reseller,
            @Description("Product Id; Always 'OFFICESUITE_NOW'")
            @Example("OFFICESUITE_NOW")
            @Param("product") String product,
            @Description("Pricing plan id")
            @Example("personal")
            @Param("plan") String plan,
            @Description("Billing period; values: monthly, yearly")
            @Param("period") BillingPeriod period,
            @Description("Billing period delta; number of months, or years")
            @Example("4")
            @Param("delta") int delta,
            @Description("Number of subscription keys")
            @Example("200")
            @Param("count") Integer keys,
            @Description("Number of activations per keys")
            @Example("200")
            @Param("activations") Integer activations
    );

    /**
     * Generate a new subscription keys batch. Passes additional
     * param batchId to set batch id manually.
     * @param batchId batch id
     * @param reseller reseller id
     * @param product product id
     * @param plan pricing plan id
     * @param period billing period
     * @param keys total keys count
     * @return generated batch
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-gen-batch-id")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.GenBatch
            , generateSwagger = SwaggerOp.GenSwagger.yes)
    @Description(value =
            "Generate new subscriptions key batch.\n" +
            "The batch must be associated with a pricing plan and period.\n" +
            "Batch might be associated with a reseller, but not necessarily.\n" +
            "Batch id is passed as a parameter.\n" +
            "Batch name is batch id.\n" +
            "Batch is assigned to the currently logged user.\n" +
            "Number of seats is variable.\n" +
            "Billing period delta is 1.\n" +
            "Number of activations per keys is 1.\n")
    PartnerBatchProfile partnerGenerateBatch(
            @Description("Batch id; cannot be null")
            @Example(builder = Example.UUIDBuilder.class)
            @Param("batch-id") String batchId,
            @Description("Reseller id; might be null")
            @Example(builder = Example.LargeLong.class)
            @Param("reseller") Long reseller,
            @Description("Product Id; Always 'OFFICESUITE_NOW'")
            @Example("OFFICESUITE_NOW")
            @Param("product") String product,
            @Description("Pricing plan id")
            @Example("personal")
            @Param("plan") String plan,
            @Description("Billing period; values: monthly, yearly")
            @Param("period") BillingPeriod period,
            @Description("Number of subscription keys")
            @Example("200")
            @Param("count") Integer keys
    );

    /**
     *
     * @param name batch name
     * @param reseller reseller id
     * @param assignToId assign to account id
     * @param product product id
     * @param plan pricing plan id
     * @param period billing period
     * @param delta billing period delta
     * @param keys total keys count
     * @param activations number of activations per given batch key
     * @return generated batch
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-gen-batch-with-name-and-assign")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.GenBatch)
    @Description(value =
            "Generate new subscriptions key batch.\n" +
            "The batch must be associated with a pricing plan and period.\n" +
            "Batch might be associated with a reseller, but not necessarily.\n" +
            "Batch id is generated.\n" +
            "Batch name is passed as a parameter.\n" +
            "Batch is assigned to the account passed as a parameter.\n" +
            "Number of seats is variable.\n" +
            "Billing period delta is passed as a parameter.\n" +
            "Number of activations per keys is passed as a parameter.\n")
    PartnerBatchProfile partnerGenerateBatchWithName(
            @Description("Batch name")
            @Example("Example test batch")
            @Param("batch-name") String name,
            @Description("Reseller id; might be null")
            @Example(builder = Example.LargeLong.class)
            @Param("reseller") Long reseller,
            @Description("Assign to account id; might be null")
            @Example(builder = Example.LargeLong.class)
            @Param("account") Long assignToId,
            @Description("Product Id; Always 'OFFICESUITE_NOW'")
            @Example("OFFICESUITE_NOW")
            @Param("product") String product,
            @Description("Pricing plan id")
            @Example("personal")
            @Param("plan") String plan,
            @Description("Billing period; values: monthly, yearly")
            @Param("period") BillingPeriod period,
            @Description("Billing period delta; number of months, or years")
            @Example("4")
            @Param("delta") int delta,
            @Description("Number of subscription keys")
            @Example("200")
            @Param("count") Integer keys,
            @Description("Number of activations per keys")
            @Example("200")
            @Param("activations") Integer activations
    );

    /**
     * Generate a new subscription keys batch. Passes additional
     * param name to give name of the batch manually.
     * Each batch key will go with number of activations/users
     * which equals usageCount parameter.
     *
     * @param name        batch name
     * @param reseller    reseller id
     * @param product     product id
     * @param plan        pricing plan id
     * @param period      billing period
     * @param delta       billing period delta
     * @param keys        total keys count
     * @param usageCount  number of activations / users
     * @return generated batch
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-gen-batch-name-px-nact")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.GenBatch)
    @Description(value =
            "Generate new subscriptions key batch.\n" +
            "The batch must be associated with a pricing plan and period.\n" +
            "Batch might be associated with a reseller, but not necessarily.\n" +
            "Batch id is generated.\n" +
            "Batch name is passed as a parameter.\n" +
            "Batch is assigned to the currently logged user.\n" +
            "Number of seats is variable.\n" +
            "Billing period delta is passed as a parameter.\n" +
            "Number of activations per keys is passed as a parameter.\n")
    PartnerBatchProfile partnerGenerateBatchWithName(
            @Description("Batch name")
            @Example("Example test batch")
            @Param("batch-name") String name,
            @Description("Reseller id; might be null")
            @Example(builder = Example.LargeLong.class)
            @Param("reseller") Long reseller,
            @Description("Product Id; Always 'OFFICESUITE_NOW'")
            @Example("OFFICESUITE_NOW")
            @Param("product") String product,
            @Description("Pricing plan id")
            @Example("personal")
            @Param("plan") String plan,
            @Description("Billing period; values: monthly, yearly")
            @Param("period") BillingPeriod period,
            @Description("Billing period delta; number of months, or years")
            @Example("4")
            @Param("delta") int delta,
            @Description("Number of subscription keys")
            @Example("200")
            @Param("count") Integer keys,
            @Description("Number of activations per keys")
            @Example("200")
            @Param("activations") Integer usageCount
    );

    /**
     * Generate a new subscription keys batch. Passes additional
     * param name to give name of the batch manually.
     * Each batch key will go with one activation/user.
     *
     * @param name        batch name
     * @param reseller    reseller id
     * @param product     product id
     * @param plan        pricing plan id
     * @param period      billing period
     * @param delta       billing period delta
     * @param keys        total keys count
     * @return generated batch
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-gen-batch-name-px")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.GenBatch)
    @Description(value =
            "Generate new subscriptions key batch.\n" +
            "The batch must be associated with a pricing plan and period.\n" +
            "Batch might be associated with a reseller, but not necessarily.\n" +
            "Batch id is generated.\n" +
            "Batch name is passed as a parameter.\n" +
            "Batch is assigned to the currently logged user.\n" +
            "Number of seats is variable.\n" +
            "Billing period delta is passed as a parameter.\n" +
            "Number of activations per keys is 1.\n")
    PartnerBatchProfile partnerGenerateBatchWithName(
            @Description("Batch name")
            @Example("Example test batch")
            @Param("batch-name") String name,
            @Description("Reseller id; might be null")
            @Example(builder = Example.LargeLong.class)
            @Param("reseller") Long reseller,
            @Description("Product Id; Always 'OFFICESUITE_NOW'")
            @Example("OFFICESUITE_NOW")
            @Param("product") String product,
            @Description("Pricing plan id")
            @Example("personal")
            @Param("plan") String plan,
            @Description("Billing period; values: monthly, yearly")
            @Param("period") BillingPeriod period,
            @Description("Billing period delta; number of months, or years")
            @Example("4")
            @Param("delta") int delta,
            @Description("Number of subscription keys")
            @Example("200")
            @Param("count") Integer keys
    );

    /**
     * Generate a new subscription keys batch. Passes additional
     * param name to give name of the batch manually.
     * @param name batch name
     * @param reseller reseller id
     * @param product product id
     * @param plan pricing plan id
     * @param period billing period
     * @param keys total keys count
     * @return generated batch
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-gen-batch-name")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.GenBatch)
    @Description(value =
            "Generate new subscriptions key batch.\n" +
            "The batch must be associated with a pricing plan and period.\n" +
            "Batch might be associated with a reseller, but not necessarily.\n" +
            "Batch id is generated.\n" +
            "Batch name is passed as a parameter.\n" +
            "Batch is assigned to the currently logged user.\n" +
            "Number of seats is variable.\n" +
            "Billing period delta is 1.\n" +
            "Number of activations per keys is 1.\n")
    PartnerBatchProfile partnerGenerateBatchWithName(
            @Description("Batch name")
            @Example("Example test batch")
            @Param("batch-name") String name,
            @Description("Reseller id; might be null")
            @Example(builder = Example.LargeLong.class)
            @Param("reseller") Long reseller,
            @Description("Product Id; Always 'OFFICESUITE_NOW'")
            @Example("OFFICESUITE_NOW")
            @Param("product") String product,
            @Description("Pricing plan id")
            @Example("personal")
            @Param("plan") String plan,
            @Description("Billing period; values: monthly, yearly")
            @Param("period") BillingPeriod period,
            @Description("Number of subscription keys")
            @Example("200")
            @Param("count") Integer keys
    );

    /**
     * Disable a subscription if the subscription is created,
     * with a subscription key and the key is a single-use only.
     *
     * @param key the subscription key
     * @return the void data class
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-disable-sub-with-key")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Batches)
    @Description(value =
            "Disable a subscription if the subscription is created,\n" +
            "with a subscription key and the key is a single-use only.\n")
    Void partnerDisableSubscriptionWithKey(
            @Description("Subscription key")
            @Example("ABCD-EFGH")
            @Param("key") @NonNull String key);

    /**
     * Add seats to subscription.
     *
     * @param id      the subscription id
     * @param amount  amount to add
     * @return the partner subscription profile
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-add-seats")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Subscriptions)
    @Description(value =
            "Add seats to a subscription.\n")
    PartnerSubscriptionProfile partnerAddSeats(
            @Description("Subscription id")
            @Example(builder = Example.LargeLong.class)
            @Param("subscription") Long id,
            @Description("amount to add")
            @Example("3")
            @Param("seats") Integer amount
    );

    @Authorisation({Authorisation.Type.partner_nu, Authorisation.Type.partner_sign})
    @Command(value = "login")
    @SwaggerOp(auth = SwaggerOp.AuthType.partnerAnon, category = Categories.Access,
            generateSwagger = SwaggerOp.GenSwagger.yes)
    @Description(value =
            "Email + password login for a partner account.\n" +
            "Returns token that should be used in all partner API calls.\n")
    @NonNull PartnerToken login(
            @NonNull
            @Description("Partner account email")
            @Example(builder = Example.EmailBuilder.class)
            @Param("email") String email,
            @NonNull
            @Description("Partner account password")
            @Example("password")
            @Param("password") String password
    );

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "logout")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.Access
    )
    @Description(value =
            "Logout partner account.\n" +
            "Invalidates the partner API token and no more calls can be made with it.\n")
    @Nullable Void logout();

    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "partner-profile")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageInfo
            , generateSwagger = SwaggerOp.GenSwagger.yes)
    @Description(value =
            "Load partner complete profile.\n")
    @NonNull PartnerProfile loadPartnerProfile();

    /**
     * Loads a complete reseller profile by Long id. resellersList returns only PartnerResellerId
     * entries, and its description points here for the rest. The same PartnerResellerProfile type
     * comes back from resellerEdit and, as a list, from resellersListProfiles, so results from all
     * three can be handled alike.
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "reseller-load-profile")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageResellers)
    @Description(value =
            "Load complete profile of a reseller.\n")
    PartnerResellerProfile resellerLoadProfile(
            @Description("Reseller id")
            @Example(builder = Example.LargeLong.class)
            @Param("id") Long id);

    /**
     * Create partner reseller.
     *
     * @param email reseller notification email
     * @param name  reseller name
     * @return reseller id
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "reseller-create")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageResellers)
    @Description(value =
            "Create new partner reseller.\n" +
            "Only master account can create reseller.\n" +
            "No additional metadata.\n")
    PartnerResellerId resellerCreate(
            @Description("Reseller notification email")
            @Example(builder = Example.EmailBuilder.class)
            @Param("email") String email,
            @Description("Reseller name")
            @Example("Reseller Name")
            @Param("name") String name
    );

    /**
     * Takes the same email and name as reseller-create, plus a metadata map, and both commands
     * return PartnerResellerId rather than a full profile. The metadata is a plain Map, matching
     * resellerEdit. The description limits the call to the master account, as with
     * reseller-create, but only in its text.
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "reseller-create-with-meta")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageResellers)
    @Description(value =
            "Create new partner reseller with metadata.\n" +
            "Only master account can create reseller.\n" +
            "Additional metadata parameter to store information such as phone number.\n")
    PartnerResellerId resellerCreateWithMeta(
            @Description("Reseller notification email")
            @Example(builder = Example.EmailBuilder.class)
            @Param("email") String email,
            @Description("Reseller name")
            @Example("Reseller Name")
            @Param("name") String name,
            @Description("Reseller new metadata")
            @Example("{address:address, phone:+35912345678, contact:contact}")
            @Param("metadata") Map<String, String> metadata
    );

    /**
     * Delete reseller.
     *
     * @param id reseller id
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "reseller-delete")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageResellers)
    @Description(value =
            "Delete reseller.\n" +
            "Only master account can delete resellers.\n" +
            "Reseller will not be deleted and an error will be thrown 'ppResellerHasReferences' if reseller is referred by any subscription or any subscription key batch.\n")
    Void resellerDelete(
            @Description("Reseller id")
            @Example(builder = Example.LargeLong.class)
            @Param("id") Long id
    );

    /**
     * Edit reseller.
     *
     * @param id       reseller id
     * @param email    reseller new email
     * @param name     reseller new name
     * @param metadata reseller new metadata
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "reseller-edit")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageResellers)
    @Description(value =
            "Edit reseller profile (name, email, metadata).\n" +
            "Metadata is a free string to string map to keep data such as fax, skype, address, contract No, etc.\n" +
            "Only master account can edit resellers.\n")
    PartnerResellerProfile resellerEdit(
            @Description("Reseller id")
            @Example(builder = Example.LargeLong.class)
            @Param("id") Long id,
            @Description("Reseller new email")
            @Example(builder = Example.EmailBuilder.class)
            @Param("email") String email,
            @Description("Reseller new name")
            @Example("New Name")
            @Param("name") String name,
            @Description("Reseller new metadata")
            @Example("{address:address, phone:+35912345678, contact:contact}")
            @Param("metadata") Map<String, String> metadata
    );

    /**
     * Set reseller active.
     *
     * @param id     reseller id
     * @param active flag to activate/deactivate
     * @return the void data class
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "reseller-set-active")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageResellers)
    @Description(value =
            "Set reseller state to active/inactive.\n" +
            "Only master account can activate/deactivate resellers.\n" +
            "If a reseller is set to inactive - it will not appear in 'resellers-list'.\n")
    Void resellerSetActive(
            @Description("Reseller id")
            @Example(builder = Example.LargeLong.class)
            @Param("id") Long id,
            @Description("flag to activate/deactivate")
            @Example("false")
            @Param("active") boolean active
    );

    /**
     * Returns a plain List with no cursor, so the whole set arrives in one call. According to its
     * description, resellers set inactive through reseller-set-active drop out of this list. Each
     * entry holds only id, name and email, so full details need one resellerLoadProfile call per
     * id.
     */
    @Authorisation({Authorisation.Type.partner, Authorisation.Type.partner_sign})
    @Command(value = "resellers-list")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageResellers)
    @Description(value =
        "Load resellers info list (only id, name, email).\n" +
        "Complete reseller profile is obtained via 'reseller-load-profile'.\n")
    List<PartnerResellerId> resellersList();


    @Authorisation({ Authorisation.Type.partner, Authorisation.Type.partner_sign })
    @Command(value = "resellers-list-profiles")
    @SwaggerOp(auth = SwaggerOp.AuthType.partner, category = Categories.ManageResellers)
    @Description(value =
            "List partner's reseller profiles.\n")
    List<PartnerResellerProfile> resellersListProfiles();

    /*
     * UTIL CLASSES
     */

    class Categories {
        public static final String Access = "Access";
        /**
         * Labels the seven account commands: account-create, account-delete, account-edit,
         * account-change-pass, account-profile-current, account-profile and accounts-list.
         */
        public static final String ManageAccounts = "ManageAccounts";
        /**
         * Labels the eight reseller commands, from reseller-load-profile through
         * resellers-list-profiles, including create, create-with-meta, delete, edit and
         * set-active.
         */
        public static final String ManageResellers = "ManageResellers";
        /**
         * Labels partner-edit, partner-list-transactions and partner-profile, the commands that
         * act on the partner as a whole rather than on one account.
         */
        public static final String ManageInfo = "ManageInfo";
        /**
         * Labels the subscription assign, create, edit, extend and add-seats commands, along with
         * force-change-master and partner-list-subscriptions.
         */
        public static final String Subscriptions = "Subscriptions";
        /**
         * Labels batch hide, rename, delete and disable, as well as batch assignment, key listing
         * and key activation commands, find-activation, batch details, partner-list-batches and
         * partner-disable-sub-with-key.
         */
        public static final String Batches = "Batches";
        /**
         * Labels each of the eleven partner-gen-batch* commands, which the overloaded
         * partnerGenerateBatch and partnerGenerateBatchWithName methods declare.
         */
        public static final String GenBatch = "GenBatch";
    }

    /**
     * Holds Example.Builder implementations, each a public static nested class with one build
     * method. Every build returns a PaginatedResults whose first constructor argument is a fresh
     * random UUID string and whose second is a two-item list, so repeated calls yield different
     * UUID strings while the items stay alike.
     */
    class Util {

        /**
         * Builds a sample page of two GroupProfile objects, each made from its own test string
         * through the single-argument constructor.
         */
        public static class GroupProfileResults implements Example.Builder {

            @Override
            public PaginatedResults<GroupProfile> build() {
                // The two profiles differ only in the string passed to the constructor, which
                // gives the sample page two distinguishable entries.
                GroupProfile profile1 = new GroupProfile("test1");
                GroupProfile profile2 = new GroupProfile("test2");
                // Arrays.asList returns a fixed-size list, so add or remove on it throws
                // UnsupportedOperationException. This matters to any later code that tries to grow
                // this sample's item list without copying it first. UUID.randomUUID draws a type-4
                // UUID, and toString gives its 36-character hyphenated form.
                return new PaginatedResults<>(UUID.randomUUID().toString(),
                        Arrays.asList(profile1, profile2));
            }
        }

        /**
         * Builds a sample page of two GroupFileOrMember objects, made from the strings "1" and
         * "2".
         */
        public static class GroupFileOrMemberResults implements Example.Builder {
            /**
             * Checked by the compiler against Example.Builder, like the other build overrides in
             * Util.
             */
            @Override
            public PaginatedResults<GroupFileOrMember> build() {
                // Each item is made from a distinct digit string, so the two entries can be told
                // apart in the sample.
                GroupFileOrMember profile1 = new GroupFileOrMember("1");
                GroupFileOrMember profile2 = new GroupFileOrMember("2");
                // Built the same way as the other builders: a fresh random UUID string and a
                // fixed-size two-item list.
                return new PaginatedResults<>(UUID.randomUUID().toString(),
                        Arrays.asList(profile1, profile2));
            }
        }

        /**
         * Builds a sample page of two GroupEventInfo objects that share the constructor string
         * "test" and are made distinct only by the event ids set afterwards.
         */
        public static class GroupEventInfoResults implements Example.Builder {
            /**
             * Checked by the compiler against Example.Builder.
             */
            @Override
            public PaginatedResults<GroupEventInfo> build() {
                // Both infos start from the same string, so without the setEventId calls the two
                // sample entries would be alike in every field this builder touches.
                GroupEventInfo info1 = new GroupEventInfo("test");
                // Gives the first info event id 1, which is what separates it from the second.
                info1.setEventId(1L);
                GroupEventInfo info2 = new GroupEventInfo("test");
                // Gives the second info event id 2, so the sample page holds ids 1 and 2 in that
                // order.
                info2.setEventId(2L);
                // The list keeps the order info1, info2, so the sample lists event ids as 1 then
                // 2.
                return new PaginatedResults<>(UUID.randomUUID().toString(),
                        Arrays.asList(info1, info2));
            }
        }

        /**
         * Builds a sample page of two GroupSearchResult objects, made from the strings "1" and
         * "2".
         */
        public static class GroupSearchResults implements Example.Builder {

            /**
             * Checked by the compiler against Example.Builder.
             */
            @Override
            public PaginatedResults<GroupSearchResult> build() {
                // The two results differ only in their constructor string.
                GroupSearchResult profile1 = new GroupSearchResult("1");
                GroupSearchResult profile2 = new GroupSearchResult("2");
                // Same construction as the sibling builders: a random UUID string plus a
                // fixed-size two-item list.
                return new PaginatedResults<>(UUID.randomUUID().toString(),
                        Arrays.asList(profile1, profile2));
            }
        }

        /**
         * Builds a sample page of two BlockedProfile entries with different block times: one at
         * the moment of the call and one four hours earlier. Each entry wraps an AccountProfile
         * made from its own test string.
         */
        public static class BlockedProfileResults implements Example.Builder {

            /**
             * Checked by the compiler against Example.Builder.
             */
            @Override
            public PaginatedResults<BlockedProfile> build() {
                // Made with the no-argument constructor, then filled through setters; both fields
                // are set before the profile goes into the list.
                BlockedProfile blockedProfile1 = new BlockedProfile();
                blockedProfile1.setProfile(new AccountProfile("test1"));
                // new Date() captures the current instant at build time, so the first entry's
                // block time changes with every call.
                blockedProfile1.setBlocked(new Date());

                // The second entry is filled in the opposite order, block time before profile,
                // which makes no difference because each setter writes its own field.
                BlockedProfile blockedProfile2 = new BlockedProfile();
                // Calendar.getInstance returns a calendar set to the current time in the default
                // time zone and locale.
                Calendar calendar = Calendar.getInstance();
                // add subtracts four hours and carries into larger fields: for example, 02:30
                // becomes 22:30 on the previous day, and 15:00 becomes 11:00 on the same day.
                calendar.add(Calendar.HOUR_OF_DAY, -4);
                // getTime converts the shifted calendar back to a Date, four hours before the
                // instant the calendar was created.
                blockedProfile2.setBlocked(calendar.getTime());
                blockedProfile2.setProfile(new AccountProfile("test2"));
                // The list keeps the newer block first and the older one second.
                return new PaginatedResults<>(UUID.randomUUID().toString(),
                        Arrays.asList(blockedProfile1, blockedProfile2));
            }
        }

        public static class PartnerListTransactions implements Example.Builder {

            /**
             * Checked by the compiler against Example.Builder.
             */
            @Override
            public PaginatedResults<PartnerTransactionProfile> build() {
                // No fields are set, so each sample item carries only the defaults of its
                // no-argument constructor.
                PartnerTransactionProfile transactionProfile1 = new PartnerTransactionProfile();

                PartnerTransactionProfile transactionProfile2 = new PartnerTransactionProfile();

                // Two default items and a random UUID string make up the page.
                return new PaginatedResults<>(UUID.randomUUID().toString(),
                        Arrays.asList(transactionProfile1, transactionProfile2));
            }
        }

        public static class PartnerListSubscriptions implements Example.Builder {

            /**
             * Checked by the compiler against Example.Builder.
             */
            @Override
            public PaginatedResults<PartnerSubscriptionProfile> build() {
                // No setters are called, so both items hold only constructor defaults and look
                // alike.
                PartnerSubscriptionProfile partnerSubscriptionProfile1 = new PartnerSubscriptionProfile();

                PartnerSubscriptionProfile partnerSubscriptionProfile2 = new PartnerSubscriptionProfile();

                // Built the same way as the other Util builders: a random UUID string and a
                // fixed-size two-item list.
                return new PaginatedResults<>(UUID.randomUUID().toString(),
                        Arrays.asList(partnerSubscriptionProfile1, partnerSubscriptionProfile2));
            }
        }

        public static class PartnerListKeys implements Example.Builder {

            /**
             * Checked by the compiler against Example.Builder.
             */
            @Override
            public PaginatedResults<PartnerSubscriptionKeyProfile> build() {
                // Both items are built with the same constructor argument, so the two sample keys
                // are alike.
                PartnerSubscriptionKeyProfile partnerSubscriptionKeyProfile1 = new PartnerSubscriptionKeyProfile("");

                PartnerSubscriptionKeyProfile partnerSubscriptionKeyProfile2 = new PartnerSubscriptionKeyProfile("");

                // Same construction as the sibling builders: a random UUID string plus a
                // fixed-size two-item list.
                return new PaginatedResults<>(UUID.randomUUID().toString(),
                        Arrays.asList(partnerSubscriptionKeyProfile1, partnerSubscriptionKeyProfile2));
            }
        }

        public static class PartnerListBatches implements Example.Builder {

            /**
             * Checked by the compiler against Example.Builder.
             */
            @Override
            public PaginatedResults<PartnerBatchProfile> build() {
                // No fields are set, so each sample batch holds only the defaults of its
                // no-argument constructor.
                PartnerBatchProfile partnerBatchProfile1 = new PartnerBatchProfile();

                PartnerBatchProfile partnerBatchProfile2 = new PartnerBatchProfile();

                // Built the same way as the other Util builders: a random UUID string and a
                // fixed-size two-item list.
                return new PaginatedResults<>(UUID.randomUUID().toString(),
                        Arrays.asList(partnerBatchProfile1, partnerBatchProfile2));
            }
        }
    }
}
