/*
 * Reports the result of checking a license key. It carries a Status, and when the key is valid it
 * also carries the license level, feature flags, edition, account limit, storage per account and a
 * device limit for each DeviceType. The Status-only constructor leaves the two maps empty and the
 * boxed limits null. The spec constructor fills in a fixed sample.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.util.SizeUnit;

import java.util.HashMap;
import java.util.Map;

public class KeyValidationResponse {
	public enum Status {invalid, noMatchingFeatures, exhausted, available};
	private Status status;
	private String licenseLevel;
	private Map<String,String> features=new HashMap<String,String>();
	private String productEdition;
	/**
	 * Boxed types, so null can mean that no limit was given, as the Status-only constructor leaves
	 * them.
	 */
	private Integer maxAccounts;
	private Long storagePerAccount;
	private Map<DeviceType, Integer> devicesPerAccount=new HashMap<DeviceType, Integer>();

	public KeyValidationResponse() {
	}

	public KeyValidationResponse(Status status) {
		super();
		this.status = status;
	}

	/**
	 * Stores the given map references without copying, so a null map here replaces the empty
	 * default.
	 */
	public KeyValidationResponse(Status status, String licenseLevel, Map<String, String> features,
								 String productEdition, Integer maxAccounts, Long storagePerAccount,
								 Map<DeviceType, Integer> devicesPerAccount) {
		super();
		this.status = status;
		this.licenseLevel = licenseLevel;
		this.features = features;
		this.productEdition = productEdition;
		this.maxAccounts = maxAccounts;
		this.storagePerAccount = storagePerAccount;
		this.devicesPerAccount = devicesPerAccount;
	}
	/**
	 * Ignores spec. Storage is whatever SizeUnit.parse returns for "15gb", and the device limits
	 * are 5 mobile and 2 desktop.
	 */
	public KeyValidationResponse(String spec) {
		status = Status.available;
		licenseLevel="Pro";
		// Double-brace initialization creates an anonymous HashMap subclass, so getClass() is not
		// HashMap.class.
		features=new HashMap<String, String>() {{
			put("OSP-A", "yes");
		}};
		productEdition = "Product edition";
		maxAccounts = 1;
		storagePerAccount = SizeUnit.parse("15gb");
		devicesPerAccount = new HashMap<DeviceType, Integer>();
		devicesPerAccount.put(DeviceType.mobile, 5);
		devicesPerAccount.put(DeviceType.desktop, 2);
	}

	public Map<DeviceType, Integer> getDevicesPerAccount() {
		return devicesPerAccount;
	}

	public Map<String, String> getFeatures() {
		return features;
	}

	public String getLicenseLevel() {
		return licenseLevel;
	}

	public Integer getMaxAccounts() {
		return maxAccounts;
	}

	public String getProductEdition() {
		return productEdition;
	}

	public Status getStatus() {
		return status;
	}

	public Long getStoragePerAccount() {
		return storagePerAccount;
	}

	public void setDevicesPerAccount(Map<DeviceType, Integer> devicesPerAccount) {
		this.devicesPerAccount = devicesPerAccount;
	}

	public void setFeatures(Map<String, String> features) {
		this.features = features;
	}

	public void setLicenseLevel(String licenseLevel) {
		this.licenseLevel = licenseLevel;
	}

	public void setMaxAccounts(Integer maxAccounts) {
		this.maxAccounts = maxAccounts;
	}

	public void setProductEdition(String productEdition) {
		this.productEdition = productEdition;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setStoragePerAccount(Long storagePerAccount) {
		this.storagePerAccount = storagePerAccount;
	}
}
