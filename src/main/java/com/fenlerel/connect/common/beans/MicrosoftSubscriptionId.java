/*
 * Names an in-app item in the Microsoft store by product store id, item id and key id.
 */
package com.fenlerel.connect.common.beans;

import java.util.UUID;

public class MicrosoftSubscriptionId {

	private String productStoreId; //The product's StoreId property
	private String inAppItemId; //The item's ProductId property
	private String storeKeyId; //The identifier for the key to use

	public MicrosoftSubscriptionId() {
	}
	/**
	 * Ignores spec. The store and item ids are fixed and storeKeyId is a random UUID, so two
	 * instances differ only in storeKeyId.
	 */
	public MicrosoftSubscriptionId(String spec) {
		productStoreId="1234";
		inAppItemId="com.fenlerel.windows.inap";
		storeKeyId=UUID.randomUUID().toString();
	}
	public String getInAppItemId() {
		return inAppItemId;
	}
	public String getProductStoreId() {
		return productStoreId;
	}
	public String getStoreKeyId() {
		return storeKeyId;
	}
	public void setInAppItemId(String inAppItemId) {
		this.inAppItemId = inAppItemId;
	}
	public void setProductStoreId(String productStoreId) {
		this.productStoreId = productStoreId;
	}
	public void setStoreKeyId(String storeKeyId) {
		this.storeKeyId = storeKeyId;
	}
}
