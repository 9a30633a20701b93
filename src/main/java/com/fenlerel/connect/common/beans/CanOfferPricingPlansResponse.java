/*
 * Answers a pricing-plan query with a map from in-app item identifier to an Item that holds a
 * Status and the related subscriptions. Status converts to the validation status of
 * Subscriptions.ValidatePlanResponse. Subscription carries an origin with its name and management
 * URL, the item id and a free-form string payload. The String constructors build sample data keyed
 * by the same three item ids as the sample request.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.api.Subscriptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CanOfferPricingPlansResponse {
	public static enum Status {
		upgrade, simple, no;

		/**
		 * Only no maps to invalid; both upgrade and simple map to valid.
		 */
		public Subscriptions.ValidatePlanResponse.Status toValidateStatus() {
			if (this == no)
				return Subscriptions.ValidatePlanResponse.Status.invalid;
			else
				return Subscriptions.ValidatePlanResponse.Status.valid;
		}
	}

	public static class Item {
		private Status status;
		/**
		 * Starts empty, so Item(Status) and Item() give an empty list, while the two-argument
		 * constructor keeps the list it is given.
		 */
		private List<Subscription> subscriptions = new ArrayList<>();

		public Item(Status status) {
			this.status = status;
		}

		public Item(Status status, List<Subscription> subscriptions) {
			this.status = status;
			this.subscriptions = subscriptions;
		}

		public Item() {
		}

		public Status getStatus() {
			return status;
		}

		public List<Subscription> getSubscriptions() {
			return subscriptions;
		}

		public void setStatus(Status status) {
			this.status = status;
		}

		public void setSubscriptions(List<Subscription> subscriptions) {
			this.subscriptions = subscriptions;
		}
	}

	public static class Subscription {
		private long id;
		private String origin;
		private String originName;
		private String originManageURL;
		private String inAppItemId;
		private Map<String, String> payload = new HashMap<String, String>();

		/**
		 * Sample subscription that does not read its argument; originName and originManageURL stay
		 * null.
		 */
		public Subscription(String mock) {
			this.origin = "play";
			this.id = 123456;
			this.inAppItemId = "a.b.c.d.e.f";
			this.payload.put("a", "b");
			this.payload.put("c", "d");
		}

		public Subscription(long id, String origin, String originName, String originManageURL, String inAppItemId,
				Map<String, String> payload) {
			this.id = id;
			this.origin = origin;
			this.originName = originName;
			this.originManageURL = originManageURL;
			this.inAppItemId = inAppItemId;
			this.payload = payload;
		}

		public Subscription() {
		}

		public long getId() {
			return id;
		}

		public String getInAppItemId() {
			return inAppItemId;
		}

		public String getOrigin() {
			return origin;
		}

		public String getOriginManageURL() {
			return originManageURL;
		}

		public String getOriginName() {
			return originName;
		}

		public Map<String, String> getPayload() {
			return payload;
		}

		/**
		 * Adds the entry to the current payload map and returns this, so entries can be chained
		 * onto a constructor call, as the sample response does.
		 */
		public Subscription put(String key, String value) {
			payload.put(key, value);
			return this;
		}

		public void setId(long id) {
			this.id = id;
		}

		public void setInAppItemId(String inAppItemId) {
			this.inAppItemId = inAppItemId;
		}

		public void setOrigin(String origin) {
			this.origin = origin;
		}

		public void setOriginManageURL(String originManageURL) {
			this.originManageURL = originManageURL;
		}

		public void setOriginName(String originName) {
			this.originName = originName;
		}

		public void setPayload(Map<String, String> payload) {
			this.payload = payload;
		}
	}

	private Map<String, Item> statuses = new HashMap<>();

	public CanOfferPricingPlansResponse() {
	}

	/**
	 * Item 1 is simple with no subscriptions, and item 2 is no. Item 3 is upgrade with two
	 * subscriptions whose payloads are filled through chained put calls. The Arrays.asList list
	 * holding those subscriptions is fixed-size.
	 */
	public CanOfferPricingPlansResponse(String mock) {
		this.statuses.put("in.app.item.1", new Item(Status.simple));
		this.statuses.put("in.app.item.2", new Item(Status.no));
		this.statuses.put("in.app.item.3", new Item(Status.upgrade, Arrays.asList(new Subscription(2,
				"PLAY_IAP_ACTIVATION", "Google Play", "https://google.com", "1.2.3.4",
				new HashMap<String, String>()).put("packageName", "packageName")
				.put("productId", "productId")
				.put("purchaseToken", "purchaseToken"), new Subscription(3,
				"web_paypal", "Example Store", "https://store.example", "4.3.2.1",
				new HashMap<String, String>()).put("profileId", "profileId").put(
				"orderId", "orderId"))));
	}

	public Map<String, Item> getStatuses() {
		return statuses;
	}

	public void setStatuses(Map<String, Item> statuses) {
		this.statuses = statuses;
	}
}
