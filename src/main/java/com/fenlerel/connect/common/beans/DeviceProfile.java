/*
 * Holds a device's id and display name. normalize turns a null profile or null fields into empty
 * strings, for callers that cannot handle null.
 */
package com.fenlerel.connect.common.beans;

import java.util.UUID;

public class DeviceProfile {

	private String id;
	private String userFriendlyName;

	public String getId() {
		return id;
	}

	public String getUserFriendlyName() {
		return userFriendlyName;
	}

	/**
	 * Returns this so calls can be chained, unlike setUserFriendlyName, which returns void.
	 */
	public DeviceProfile setId(String id) {
		this.id = id;
		return this;
	}

	public void setUserFriendlyName(String userFriendlyName) {
		this.userFriendlyName = userFriendlyName;
	}

	@Override
	public String toString() {
		return "DeviceProfile{" +
				"id='" + id + '\'' +
				", userFriendlyName='" + userFriendlyName + '\'' +
				'}';
	}

	public DeviceProfile() {}

	public DeviceProfile(String accountId) {
		this.id = UUID.randomUUID().toString();
		this.userFriendlyName = "testDevice";
	}

	/**
	 * Changes and returns the given object. Only a null argument gets a new instance, so callers
	 * must use the return value.
	 */
	public static DeviceProfile normalize(DeviceProfile deviceProfile) {
		if (deviceProfile == null) {
			deviceProfile = new DeviceProfile();
		}

		if (deviceProfile.getId() == null) {
			deviceProfile.setId("");
		}

		if (deviceProfile.getUserFriendlyName() == null) {
			deviceProfile.setUserFriendlyName("");
		}

		return deviceProfile;
	}
}
