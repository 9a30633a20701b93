/*
 * Holds an account's billing state as three maps keyed by string: devices keyed by their token,
 * and premium and product subscriptions keyed by an identifier. Each subscription lists device
 * tokens in its own set. The no-argument constructor and the setters fill the object field by
 * field. The String constructor builds sample data in which every subscription's device set holds
 * exactly the keys of the devices map. Getters hand out the live maps, so changes made through
 * them change this object.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Example;
import com.fenlerel.connect.common.io.ResultBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

@Example("")
public class AccountBillingInfo {

	public AccountBillingInfo() {
	}

	private Map<String, PremiumSubscription> premiums = new HashMap<String, AccountBillingInfo.PremiumSubscription>();
	private Map<String, ProductSubscription> products = new HashMap<String, AccountBillingInfo.ProductSubscription>();
	private Map<String, Device> devices = new HashMap<String, Device>();

	public AccountBillingInfo(String mock) {

		for (int i = 0; i < 3; i++) {
			String token = "msc://" + UUID.randomUUID().toString();
			devices.put(token, new Device(token));
		}

		// The PremiumSubscription sample constructor fills its own set with three unrelated random
		// tokens. Clearing that set and adding the device keys leaves it naming only devices that
		// exist in this account. addAll copies the keys, so later changes to the devices map do
		// not reach the set.
		for (String premiumId : new String[] { "FILECOMMANDER_PREMIUM" }) {
			premiums.put(premiumId, new PremiumSubscription(premiumId));
			premiums.get(premiumId).getDevices().clear();
			premiums.get(premiumId).getDevices().addAll(devices.keySet());
		}

		// The product is stored under a fixed key with the plan "business". Its two random sample
		// tokens are likewise replaced by the three device keys.
		products.put("OFFICESUITE_NOW", new ProductSubscription("business"));
		products.get("OFFICESUITE_NOW").getDevices().clear();
		products.get("OFFICESUITE_NOW").getDevices().clear();
		products.get("OFFICESUITE_NOW").getDevices().addAll(devices.keySet());
	}

	public Map<String, Device> getDevices() {
		return devices;
	}

	public Map<String, PremiumSubscription> getPremiums() {
		return premiums;
	}

	public Map<String, ProductSubscription> getProducts() {
		return products;
	}

	public void setDevices(Map<String, Device> devices) {
		this.devices = devices;
	}

	public void setPremiums(Map<String, PremiumSubscription> premiums) {
		this.premiums = premiums;
	}

	public void setProducts(Map<String, ProductSubscription> products) {
		this.products = products;
	}

	/**
	 * Declares no members of its own beyond what it inherits from AbstractResultBuilder.
	 */
	public static class BlockableBuider extends ResultBuilder.AbstractResultBuilder {
	}

	@Example("token")
	public static class Device {
		private String token;
		private String name;
		private DeviceType type;

		public Device(String token) {
			this.token = token;
			this.name = "User friendly name of the device";
			this.type = DeviceType.mobile;
		}

		public Device(String token, String name, DeviceType type) {
			this.token = token;
			this.name = name;
			this.type = type;
		}

		public Device() {
		}

		public String getName() {
			return name;
		}

		public String getToken() {
			return token;
		}

		public DeviceType getType() {
			return type;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public void setType(DeviceType type) {
			this.type = type;
		}
	}

	@Example("")
	public static class PremiumSubscription {
		private Date validFrom;
		private Date validTo;
		/**
		 * Holds device tokens, not Device objects. The set starts empty, so a bean built by the
		 * no-argument constructor returns an empty set here until setDevices replaces it.
		 */
		private Set<String> devices = new HashSet<String>();

		public PremiumSubscription() {
		}

		/**
		 * Sample constructor that does not read its argument. The validity window runs from 30
		 * days before to 30 days after construction, each end taken from its own clock reading,
		 * and three random tokens fill the device set.
		 */
		public PremiumSubscription(String mock) {
			super();
			validFrom = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
			validTo = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));
			devices.add("msc://" + UUID.randomUUID().toString());
			devices.add("msc://" + UUID.randomUUID().toString());
			devices.add("msc://" + UUID.randomUUID().toString());
		}

		public Set<String> getDevices() {
			return devices;
		}

		public Date getValidFrom() {
			return validFrom;
		}

		public Date getValidTo() {
			return validTo;
		}

		public void setDevices(Set<String> devices) {
			this.devices = devices;
		}

		public void setValidFrom(Date validFrom) {
			this.validFrom = validFrom;
		}

		public void setValidTo(Date validTo) {
			this.validTo = validTo;
		}
	}

	@Example("")
	public static class ProductSubscription {
		private Date validFrom;
		private Date validTo;
		private String pricingPlan;
		private Set<String> devices = new HashSet<String>();

		public ProductSubscription() {
		}

		/**
		 * Stores the given plan. Like the premium sample, it sets a window of 30 days either side
		 * of now and adds two random device tokens.
		 */
		public ProductSubscription(String plan) {
			super();
			pricingPlan = plan;
			validFrom = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
			validTo = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));
			devices.add("msc://" + UUID.randomUUID().toString());
			devices.add("msc://" + UUID.randomUUID().toString());
		}

		public Set<String> getDevices() {
			return devices;
		}

		public String getPricingPlan() {
			return pricingPlan;
		}

		public Date getValidFrom() {
			return validFrom;
		}

		public Date getValidTo() {
			return validTo;
		}

		public void setDevices(Set<String> devices) {
			this.devices = devices;
		}

		public void setPricingPlan(String pricingPlan) {
			this.pricingPlan = pricingPlan;
		}

		public void setValidFrom(Date validFrom) {
			this.validFrom = validFrom;
		}

		public void setValidTo(Date validTo) {
			this.validTo = validTo;
		}
	}
}
