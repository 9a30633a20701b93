/*
 * Carries the in-app item identifiers a caller asks about, starting as an empty mutable list.
 */
package com.fenlerel.connect.common.beans;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CanOfferPricingPlansRequest {
	private List<String> inAppItems = new ArrayList<>();

	public CanOfferPricingPlansRequest() {
	}

	/**
	 * Arrays.asList gives a fixed-size list, so adding to or removing from this sample list
	 * throws, unlike the default ArrayList.
	 */
	public CanOfferPricingPlansRequest(String mock) {
		this.inAppItems = Arrays.asList("in.app.item.1", "in.app.item.2", "in.app.item.3");
	}

	public CanOfferPricingPlansRequest(List<String> inAppItems) {
		this.inAppItems = inAppItems;
	}

	public List<String> getInAppItems() {
		return inAppItems;
	}

	public void setInAppItems(List<String> inAppItems) {
		this.inAppItems = inAppItems;
	}
}
