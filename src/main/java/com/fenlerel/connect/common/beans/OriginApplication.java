/*
 * Lists the client applications a request can come from, each as a platform and product family
 * pair.
 */
package com.fenlerel.connect.common.beans;

public enum OriginApplication {
	fileCommander("android", "fileman"),
	officeAndroid("android", "officesuite"),
	officeWindows("windows", "officesuite"),
	officeIOS("ios", "officesuite"),
	service("web", "officesuite")
	;

	/**
	 * Matches both strings exactly and case-sensitively. ("android", "officesuite") gives
	 * officeAndroid, while ("web", "fileman") or a null argument matches nothing and falls back to
	 * service.
	 */
	public static OriginApplication resolve(String platform, String family) {
		for (OriginApplication i: values()) {
			if (i.getPlatform().equals(platform) && i.getFamily().equals(family)) return i;
		}
		return service;
	}

	private String platform, family;



	OriginApplication(String platform, String family) {
		this.platform = platform;
		this.family = family;
	}

	public String getFamily() {
		return family;
	}

	public String getPlatform() {
		return platform;
	}
}
