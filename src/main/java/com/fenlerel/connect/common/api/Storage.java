/*
 * Declares the account storage API as annotated interface methods, together with the request and
 * result beans those methods carry. Keyed string items go through store, load and remove one at a
 * time, or through batch-update and batch-load. For the batch calls, an ActionsBatch assembled by
 * BatchBuilder lists set and remove actions in order. Blobs use the bin-* commands. Each BinBlob
 * carries a timestamp that a caller hands back as last-known-timestamp to bin-put or bin-delete,
 * and both answer with a BinUpdateResult. The two listing commands page through BinPagedResult:
 * the cursor it returns is passed into the next call with the same prefix.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.beans.AccountData;
import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Blockable;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;
import com.fenlerel.connect.common.io.ResultBuilder;
import com.fenlerel.connect.common.io.Server;
import com.fenlerel.connect.common.io.Tag;
import com.fenlerel.connect.common.swagger.SwaggerOp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Path("storage")
@Server(resource = "/api", value = Server.Type.connect)
@SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.no)
public interface Storage {

    /**
     * String constants used as SwaggerOp category values. Keyed-item commands (batch, store, load,
     * remove) use ManageAccountData, and every bin-* command uses ManageAccountBinaries.
     */
    class Categories {
        public static final String ManageAccountData = "ManageAccountData";
        public static final String ManageAccountBinaries = "ManageAccountBinaries";
    }

    @Authorisation({Authorisation.Type.user})
    @SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.yes, auth = SwaggerOp.AuthType.user,
            category = Categories.ManageAccountData)
    @Command("batch-update")
    @Description("Update multiple items at once")
    @Example("1234567890")
    @Tag("2")
    @Blockable(ResultBuilder.LongZero.class)
    @NonNull
    Long batchUpdate(
            @Description("Actions batch to update on server")
            @Param("actions") @NonNull ActionsBatch actionsBatch);

    /**
     * The keys list is nullable, and per its description both null and empty mean every item of
     * the account is returned. Keep that meaning if this signature changes.
     */
    @Authorisation({Authorisation.Type.user})
    @SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.yes, auth = SwaggerOp.AuthType.user,
            category = Categories.ManageAccountData)
    @Command("batch-load")
    @Description("Load multiple items at once. If no keys passed - return all data")
    @Tag("2")
    @Blockable(ResultBuilder.EmptyList.class)
    @NonNull
    List<AccountData> batchLoad(
            @Description("Ids to load. If empty - return all data")
            @Param("keys") @Nullable List<String> keys);

    @Authorisation({Authorisation.Type.user})
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous,
            category = Categories.ManageAccountData)
    @Command("batch-update-common")
    @Description("Update multiple common items at once")
    @Example("1234567890")
    @NonNull
    Long batchUpdateCommon(
            @Description("Actions batch to update on server")
            @Param("actions") @NonNull ActionsBatch actionsBatch);

    @Authorisation({Authorisation.Type.user})
    @SwaggerOp(auth = SwaggerOp.AuthType.anonymous,
            category = Categories.ManageAccountData)
    @Command("batch-load-common")
    @Description("Load multiple common items at once. If no keys passed - return all data")
    @NonNull
    List<AccountData> batchLoadCommon(
            @Description("Ids to load. If empty - return all data")
            @Param("keys") @Nullable List<String> keys);

    /**
     * The constant names are serialised as-is, so the lowercase spelling is part of the wire
     * format seen in the "set" example on Action.type.
     */
    enum ActionType {
        set,
        remove
    }

    /**
     * Mutable holder for an ordered list of actions that batchUpdate and batchUpdateCommon send as
     * their "actions" parameter.
     */
    class ActionsBatch {
        /**
         * The initialiser is overwritten by every constructor. After ActionsBatch(List) or
         * setActions, this field is whatever reference was passed, including null.
         */
        @Description("Array of batch actions")
        private List<Action> actions = new ArrayList<>();

        /**
         * Each call starts a new builder wrapping its own empty batch, so separate builders never
         * share actions.
         */
        public static BatchBuilder builder() {
            return new BatchBuilder();
        }

        /**
         * Wraps a single ActionsBatch and appends to its live list. For example,
         * builder().set("a", "x").remove("b").build() yields [set(a), remove(b)] in call order.
         * Repeated keys are neither merged nor rejected.
         */
        public static class BatchBuilder {
            private ActionsBatch batch;

            public BatchBuilder() {
                batch = new ActionsBatch();
            }

            /**
             * Appends a set action with the given data. A second set for the same key adds a
             * second entry rather than replacing the first.
             */
            public BatchBuilder set(String key, String data) {
                batch.getActions().add(new Action(key, data, ActionType.set));
                return this;
            }

            /**
             * Remove actions always carry null data, since only the key identifies what to delete.
             */
            public BatchBuilder remove(String key) {
                batch.getActions().add(new Action(key, null, ActionType.remove));
                return this;
            }

            /**
             * Returns the wrapped instance itself, not a copy. Calling set or remove after build()
             * still changes the batch that was handed out.
             */
            public ActionsBatch build() {
                return batch;
            }
        }

        /**
         * Keeps the caller's list reference, so later changes to that list show up in the batch
         * and the other way round.
         */
        public ActionsBatch(List<Action> actions) {
            this.actions = actions;
        }

        /**
         * The argument is not read. The batch gets three Actions built with the no-arg
         * constructor, so each one has null key, data and type and prints as "null(null)".
         */
        public ActionsBatch(String s) {
            actions = new ArrayList<>();
            actions.add(new Action());
            actions.add(new Action());
            actions.add(new Action());
        }

        public ActionsBatch() {
            actions = new ArrayList<>();
        }

        /**
         * Returns the internal list, not a copy. BatchBuilder relies on this to append its
         * actions.
         */
        public List<Action> getActions() {
            return actions;
        }

        public void setActions(List<Action> actions) {
            this.actions = actions;
        }
    }

    /**
     * One keyed step of a batch. Every field may be null, depending on which constructor or
     * setters were used.
     */
    class Action {
        @Description("Client defined data key")
        @Example("any-key")
        private String key;
        @Description("Client defined data value")
        @Example("any-data")
        private String data;
        @Description("Action type - set or remove")
        @Example("set")
        private ActionType type;

        /**
         * Prints only the type and key; data is left out. For example, a set action for key "k"
         * with data "v" prints as "set(k)".
         */
        @Override
        public String toString() {
            return type + "(" + key + ")";
        }

        public Action() {

        }

        /**
         * Sets only the key and leaves data and type null, so toString gives "null(key)".
         */
        public Action(String s) {
            this.key = s;
        }

        public Action(String k, String d, ActionType t) {
            key = k;
            data = d;
            type = t;
        }


        public String getKey() {
            return key;
        }

        public String getData() {
            return data;
        }

        public ActionType getType() {
            return type;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setType(ActionType type) {
            this.type = type;
        }

    }

    /**
     * The declared result type is Void, so a successful call yields null. The data argument may be
     * null.
     */
    @Authorisation({Authorisation.Type.user})
    @SwaggerOp(auth = SwaggerOp.AuthType.user,
            category = Categories.ManageAccountData)
    @Command("store")
    @Description("Store data item. Specify id and data value.")
    @Nullable
    Void store(@Description("The id of the data item")
               @Example("remote-accounts")
               @Param("id") @NonNull String id,
               @Description("The string value of the data item")
               @Example("1234567890abcdefghi")
               @Param("data") @Nullable String data
    );


    @Authorisation({Authorisation.Type.user})
    @SwaggerOp(auth = SwaggerOp.AuthType.user,
            category = Categories.ManageAccountData)
    @Command("load")
    @Description("Load data with the specified id")
    @Nullable
    AccountData load(@Description("The id of the data item")
                     @Example("remote-accounts")
                     @Param("id") @NonNull String id
    );

    @Authorisation({Authorisation.Type.user})
    @SwaggerOp(auth = SwaggerOp.AuthType.user,
            category = Categories.ManageAccountData)
    @Command("remove")
    @Description("Remove data item for account with specific id")
    @Nullable
    Void remove(@Description("The id of the data item")
                @Example("remote-accounts")
                @Param("id") @NonNull String id
    );

    /**
     * One stored blob: a client key, a text value and a timestamp. The timestamp is a primitive
     * long, so the no-arg constructor leaves it 0 rather than null.
     */
    class BinBlob {
        @Description("Client defined key")
        @Example("any-key")
        private String key;
        @Description("Client defined value")
        @Example("any-value")
        private String value;
        @Description("Timestamp")
        @Example(builder = Example.TimestampAsLongBuilder.class)
        private long timestamp;

        public BinBlob() {

        }

        /**
         * Uses the key as the value and stamps the current time in epoch milliseconds from Date.
         * For example, BinBlob("k") has key "k" and value "k".
         */
        public BinBlob(String key) {
            this.key = key;
            value = key;
            timestamp = new Date().getTime();
        }

        public BinBlob(String key, String value, long timestamp) {
            this.key = key;
            this.value = value;
            this.timestamp = timestamp;
        }

        public String getKey() {
            return key;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getValue() {
            return value;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * Outcome of bin-put or bin-delete: a result code plus a timestamp.
     */
    class BinUpdateResult {
        @Description("Status of the operation")
        @Example("success")
        private BinResultCode resultCode;
        @Description("Timestamp")
        @Example(builder = Example.TimestampAsLongBuilder.class)
        private long timestamp;



        /**
         * The argument is not read. The result always reports success stamped with the current
         * epoch-millisecond time.
         */
        public BinUpdateResult(String s) {
            this.resultCode = BinResultCode.success;
            this.timestamp = new Date().getTime();
        }

        public BinUpdateResult(BinResultCode resultCode, long timestamp) {
            this.resultCode = resultCode;
            this.timestamp = timestamp;
        }

        public BinResultCode getResultCode() {
            return resultCode;
        }

        /**
         * Leaves resultCode null and timestamp 0 until the setters fill them.
         */
        public BinUpdateResult() {

        }

        public long getTimestamp() {
            return timestamp;
        }


        /**
         * The only two declared outcomes. mismatchingTimestamp pairs with the rule that bin-put
         * and bin-delete act only when last-known-timestamp matches the stored timestamp.
         */
        public enum BinResultCode {
            success,
            mismatchingTimestamp
        }

        public void setResultCode(BinResultCode resultCode) {
            this.resultCode = resultCode;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

    }

    /**
     * Paged result answer format
     */
    class BinPagedResult {
        /**
         * Stays null after the no-arg constructor. The String constructor sets it to an empty list
         * instead.
         */
        @Description("Array of BinBlobs")
        private List<BinBlob> blobs;
        /**
         * Passed back as the cursor argument of the next bin-get-all or bin-list call to continue
         * the same listing.
         */
        @Description("Next page cursor")
        @Example("abcdef")
        private String cursor;

        public BinPagedResult() {

        }

        /**
         * The argument is not read. It builds an empty page with an empty blob list and a null
         * cursor.
         */
        public BinPagedResult(String s) {
            blobs = new ArrayList<>();
            cursor = null;
        }

        public BinPagedResult(List<BinBlob> blobs, String cursor) {
            this.blobs = blobs;
            this.cursor = cursor;
        }

        public List<BinBlob> getBlobs() {
            return blobs;
        }

        public String getCursor() {
            return cursor;
        }

        public void setBlobs(List<BinBlob> blobs) {
            this.blobs = blobs;
        }

        public void setCursor(String cursor) {
            this.cursor = cursor;
        }

    }

    @Authorisation({Authorisation.Type.user})
    @SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.yes, auth = SwaggerOp.AuthType.user,
            category = Categories.ManageAccountBinaries)
    @Command("bin-get")
    @Description({
            "Retrieve named blob from the user account",
            "If the blob is not found, all field values in the result will be null"
    })
    @Tag("2")
    @NonNull
    BinBlob binGet(@Description("The key of the blob")
                   @Example("key")
                   @Param("key")
                   @NonNull String key
    );

    /**
     * Optimistic update keyed on last-known-timestamp. A caller first reads the blob's timestamp
     * with bin-get, then passes it here. The stored blob changes only when that timestamp still
     * matches, and otherwise the result code is the mismatch outcome.
     */
    @Authorisation({Authorisation.Type.user})
    @SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.yes, auth = SwaggerOp.AuthType.user,
            category = Categories.ManageAccountBinaries)
    @Command("bin-put")
    @Description({
            "Put named blob into the user account",
            "Blob is updated only if last-known-timestamp matches current timestamp",
            "If last-known-timestamp is null, the blob must not exist"
    })
    @Tag("2")
    @NonNull
    BinUpdateResult binPut(
            @Description("The key of the blob")
            @Example("key")
            @Param("key") @NonNull String key,
            @Description("The blob itself encoded by the client application as text")
            @Example("value")
            @Param("value") @Nullable String value,
            @Description({
                    "The last known timestamp of the blob, or null if the blob is being created",
                    "For new bins the lastknowntimestamp MUST be -1"
            })
            @Example("1476255765")
            @Param("last-known-timestamp") @Nullable Long lastKnownTimestamp
    );

    @Authorisation({Authorisation.Type.user})
    @SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.yes, auth = SwaggerOp.AuthType.user,
            category = Categories.ManageAccountBinaries)
    @Command("bin-delete")
    @Description({
            "Delete named blob from the user account",
            "Blob is deleted only if last-known-timestamp matches current timestamp"
    })
    @Tag("2")
    @NonNull
    BinUpdateResult binDelete(

            @Description("The key of the blob")
            @Example("key")
            @Param("key") @NonNull String key,
            @Description("The last known timestamp of the blob. Cannot be null")
            @Example("1476255765")
            @Param("last-known-timestamp") @Nullable Long lastKnownTimestamp

    );

    @Authorisation({Authorisation.Type.user})
    @SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.yes, auth = SwaggerOp.AuthType.user,
            category = Categories.ManageAccountBinaries)
    @Command("bin-get-keys")
    @Description("Retrieve named blobs from the user account")
    @Tag("2")
    @NonNull
    List<BinBlob> binGetKeys(@Description("The keys of the blobs")
                             @Example("[key-1, key-2]")
                             @Param("keys")
                             @NonNull List<String> keys
    );


    /**
     * Pages through blobs whose keys start with keyPrefix. The first call passes a null cursor,
     * and each following call passes the cursor from the previous BinPagedResult. For example,
     * with limit 10, 25 matching blobs would need three calls.
     */
    @Authorisation({Authorisation.Type.user})
    @SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.yes, auth = SwaggerOp.AuthType.user,
            category = Categories.ManageAccountBinaries)
    @Command("bin-get-all")
    @Description({
            "Retrieve blobs with specified key prefix from the user account",
            "There is limit to number of returned results",
            "To retrieve the rest of the results, the cursor field need to be passed to another " +
                    "bin-get-all command"
    })
    @Tag("2")
    @NonNull
    BinPagedResult binGetAll(
            @Description("Prefix for the keys of the returned blobs")
            @Example("key")
            @Param("key-prefix") @NonNull String keyPrefix,
            @Description({
                    "Limit to the number of returned blobs",
                    "If there are more blobs, cursor field from the result can be used to continue " +
                            "the search"
            })
            @Example("10")
            @Param("limit") @NonNull Integer limit,
            @Description("Cursor to continue the search, or null if starting a new search")
            @Example("CjgSMmoQbXMtY29ubmVjdC1sb2NhbHIeCxIPU3Vic2NyaXB0aW9uS2V5IglHSkRILUpSVFoMGAAgAA")
            @Param("cursor") @Nullable String cursor
    );

    /**
     * Uses the same paging as binGetAll but returns only keys. Per its description, the value of
     * each returned BinBlob is null.
     */
    @Authorisation({Authorisation.Type.user})
    @SwaggerOp(generateSwagger = SwaggerOp.GenSwagger.yes, auth = SwaggerOp.AuthType.user,
            category = Categories.ManageAccountBinaries)
    @Command("bin-list")
    @Description({
            "Retrieve blob keys with specified key prefix from the user account",
            "There is limit to number of returned results",
            "To retrieve the rest of the results, the cursor field need to be passed to another " +
                    "bin-list command",
            "The value field in the result list is always null"
    })
    @Tag("2")
    @NonNull
    BinPagedResult binList(
            @Description("Prefix for the keys of the returned blob keys")
            @Example("key")
            @Param("key-prefix") @NonNull String keyPrefix,
            @Description({
                    "Limit to the number of returned blob keys",
                    "If there are more blob keys, cursor field from the result can be used to " +
                            "continue the search"
            })
            @Example("10")
            @Param("limit") @NonNull Integer limit,
            @Description("Cursor to continue the search, or null if starting a new search")
            @Example("CjgSMmoQbXMtY29ubmVjdC1sb2NhbHIeCxIPU3Vic2NyaXB0aW9uS2V5IglHSkRILUpSVFoMGAAgAA")
            @Param("cursor") @Nullable String cursor
    );


}
