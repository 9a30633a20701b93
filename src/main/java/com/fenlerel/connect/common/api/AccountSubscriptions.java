/*
 * Declares the billing commands a client can call, each tagged with a command name and an
 * authorisation level, together with the request and response types they exchange. List commands
 * share one paging scheme: a nullable PagerOptions carries a cursor and page size in, and a Pager
 * returns one page of items together with a next cursor. Adding accounts takes two calls:
 * addAccounts starts a job, and the job object it returns is passed back to check on it. Detail
 * types nest Items wrappers for accounts, keys and devices, each pairing a list with a separate
 * total.
 */
package com.fenlerel.connect.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.Authorisation;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Path("billing")
public interface AccountSubscriptions {

	// create subscription by saving payment info
	@Authorisation(Authorisation.Type.anonymous)
	@Command("create-subscription")
	CreateSubscriptionResponse createSubscription(@Param("request") @NonNull SavePaymentRequest request);

	// create subscription for account using a key
	@Authorisation(Authorisation.Type.user)
	@Command("create-subscription-with-key")
	CreateSubscriptionResponse createSubscriptionWithKey(@Param("key") @NonNull String inAppKey);

	/**
	 * Unlike the create commands, this returns nothing and needs the id of an existing
	 * subscription as well as the in-app key.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("extend-subscription-with-key")
	void extendSubscriptionWithKey(@Param("subscription") @NonNull Long subscriptionId, @Param("key") @NonNull String inAppKey);

	// creates subscription from reservation id
	@Authorisation(Authorisation.Type.user)
	@Command("create-subscription-with-reservation")
	CreateSubscriptionResponse createSubscriptionWithReservation(@Param("reservation") @NonNull String reservationId);

	// create add accounts job; its status is checked with addAccountsCheckStatus
	@Authorisation(Authorisation.Type.user)
	@Command("add-accounts")
	AddAccountsJob addAccounts(@Param("request") @NonNull AddAccountsRequest request);

	/**
	 * Takes the whole job object rather than an id, so a caller passes back the job it last
	 * received and gets another job object back.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("add-accounts-check-status")
	AddAccountsJob addAccountsCheckStatus(@Param("job") @NonNull AddAccountsJob job);

	// remove accounts from subscription
	@Authorisation(Authorisation.Type.user)
	@Command("remove-accounts")
	void removeAccounts(@Param("subscription") @NonNull Long subscription, @Param("accounts") @NonNull List<String> accounts);

	// remove devices
	@Authorisation(Authorisation.Type.user)
	@Command("remove-devices")
	void removeDevices(@Param("request") @NonNull RemoveDevicesRequest request);

	// change account role in subscription
	@Authorisation(Authorisation.Type.user)
	@Command("set-account-role")
	void setAccountRole(@Param("subscription") @NonNull Long subscription, @Param("account") @NonNull String account, @Param("role") @Nullable String role);

	// list subscriptions
	@Authorisation(Authorisation.Type.user)
	@Command("list-subscriptions")
	Pager<SubscriptionDetails> listSubscriptions(@Param("options") @Nullable PagerOptions options);

	@Authorisation(Authorisation.Type.user)
	@Command("get-subscription")
	SubscriptionDetails getSubscription(@Param("subscription") @NonNull Long id);

	/**
	 * The nullable options follow the same rule as the other list commands; PagerOptions.norm
	 * shows how a null or count-less value is given the default page size of ten.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("list-accounts")
	Pager<SubscriptionAccountDetails> listAccounts(@Param("subscription") @NonNull Long id, @Param("options") @Nullable PagerOptions options);

	@Authorisation(Authorisation.Type.user)
	@Command("list-payments")
	Pager<SubscriptionPaymentDetails> listPayments(@Param("subscription") @NonNull Long id, @Param("options") @Nullable PagerOptions options);

	@Authorisation(Authorisation.Type.user)
	@Command("list-events")
	Pager<SubscriptionEventDetails> listEvents(@Param("subscription") @NonNull Long id, @Param("options") @Nullable PagerOptions options);


	/**
	 * Device listing is scoped by both a subscription id and an account id, while the other list
	 * commands take only the subscription id.
	 */
	@Authorisation(Authorisation.Type.user)
	@Command("list-devices")
	Pager<SubscriptionDevice> listDevices(@Param("subscription") @NonNull Long id, @Param("account") @NonNull String accountId, @Param("options") @Nullable PagerOptions options);

	@Authorisation(Authorisation.Type.user)
	@Command("meta-set")
	void metaSet(@Param("subscription") @NonNull Long id, @Param("payload") @NonNull Map<String, String> payload);

	// reserves the given subscription key
	@Authorisation(Authorisation.Type.user)
	@Command("reserve-key")
	KeyReservationResponse reserveSubscriptionKey(@Param("key") @NonNull String subscriptionKeyIdentifiersJson);

	/**
	 * Only this command and createSubscription are anonymous; every other command here requires a
	 * user.
	 */
	@Authorisation(Authorisation.Type.anonymous)
	@Command("subscription-status-change")
	void subscriptionStatusUpdate(@Param("request") @NonNull SubscriptionStatusUpdate request);

	@SuppressWarnings("WeakerAccess")
	class SubscriptionEventDetails {
		private Date created;

		private String type;

		/**
		 * Starts as an empty map, so a freshly built event has a non-null payload, unlike
		 * SubscriptionPaymentDetails, whose payload starts null.
		 */
		private Map<String, String> payload = new HashMap<>();
	}

	/**
	 * count is an Integer so it can be null; the int constructor always sets it, so a null count
	 * comes only from the no-arg constructor or setCount(null).
	 */
	@SuppressWarnings("WeakerAccess")
	class PagerOptions {
		private String cursor;

		private Integer count;

		public PagerOptions(String cursor, int count) {
			this.cursor = cursor;
			this.count = count;
		}

		/**
		 * Fills in a missing page size without losing the cursor: norm(null, 20) gives cursor null
		 * and count 20, and an instance with cursor "c" and a null count gives a new instance with
		 * cursor "c" and count 20.
		 */
		public static PagerOptions norm(PagerOptions options, int defCount) {
			if (options == null)
				return new PagerOptions(null, defCount);

			if (options.count == null)
				return new PagerOptions(options.getCursor(), defCount);

			// When count is already set, the caller's own instance is returned rather than a copy,
			// so later changes to it show through.
			return options;
		}

		public static PagerOptions norm(PagerOptions options) {
			// Uses a default page size of ten.
			return norm(options, 10);
		}

		public Integer getCount() {
			return count;
		}

		public String getCursor() {
			return cursor;
		}

		public void setCount(Integer count) {
			this.count = count;
		}

		public void setCursor(String cursor) {
			this.cursor = cursor;
		}

		public PagerOptions() {
		}

	}

	/**
	 * Holds one page of results; the no-arg constructor leaves both the item list and the next
	 * cursor null.
	 */
	@SuppressWarnings("WeakerAccess")
	class Pager<T> {
		private String nextCursor;

		private List<T> items;

		public List<T> getItems() {
			return items;
		}

		public String getNextCursor() {
			return nextCursor;
		}

		public void setItems(List<T> items) {
			this.items = items;
		}

		public void setNextCursor(String nextCursor) {
			this.nextCursor = nextCursor;
		}

		public Pager(List<T> items, String nextCursor) {
			this.items = items;
			this.nextCursor = nextCursor;
		}

		public Pager() {
		}
	}

	@SuppressWarnings("WeakerAccess")
	class SubscriptionDevice {
		private String id;

		private String userFriendlyName;

		private String deviceType;
	}

	@SuppressWarnings("WeakerAccess")
	class SubscriptionPaymentDetails {
		private String id;

		private String origin;

		private Date saved;

		private Date validFrom;

		private Date validTo;

		private Map<String, String> payload;
	}

	@SuppressWarnings("WeakerAccess")
	class SubscriptionAccountDetails {
		private String id;
		private String email;
		private String phone;
		private String name;
		private String role;

		private Date added;

		/**
		 * Each account carries its own devices wrapper, in addition to the subscription-wide
		 * devices in SubscriptionDetails.
		 */
		private Items<SubscriptionDevice> devices;
	}

	/**
	 * total is a separate field from items, and nothing here ties it to items.size().
	 */
	@SuppressWarnings("WeakerAccess")
	class Items<T> {
		private int total;

		private List<T> items;

		public List<T> getItems() {
			return items;
		}

		public void setItems(List<T> items) {
			this.items = items;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}
	}

	@SuppressWarnings("WeakerAccess")
	class SubscriptionPlan {
		private Map<String, Integer> devicesPerAccount;

		private Long storagePerAccount;

		private String productTitle;

		private String productId;

		private String planTitle;

		private String planId;

		private Map<String, String> settings;

		private Map<String, String> features;
	}

	@SuppressWarnings("WeakerAccess")
	class SubscriptionDetails {
		private Long id;

		private String masterId;

		private String origin;

		private String inAppItemId;

		private String licenseType;

		private Date created;

		private Date validFrom;

		private Date validTo;

		private Items<SubscriptionAccountDetails> accounts;

		private Items<SubscriptionKeyDetails> subscriptionKeys;

		private Items<SubscriptionDevice> devices;

		private SubscriptionPlan plan;

		private Integer accountSeats;
		
		private boolean isTrialNow;

		private boolean isTrialUsed;

		private Map<String, String> payload;
		
		private Map<String, String> metadata;
	}

	class SubscriptionStatusUpdate {

	}

	@SuppressWarnings("WeakerAccess")
	class SubscriptionKeyDetails {
		private String key;

		private Date added;
	}

	class KeyReservationResponse {
		private String reservation;

		private Date expires;

		private Date created;
	}

	class RemoveDevicesRequest {

	}

	class AddAccountsJob {

	}

	class AddAccountsRequest {

	}

	class SavePaymentRequest {

	}

	class CreateSubscriptionResponse {

	}
}
