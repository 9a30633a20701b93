/*
 * Pairs a profile with the time it was blocked; both are plain fields with no defaults.
 */
package com.fenlerel.connect.common.beans;

import java.util.Date;

public class BlockedProfile {
	private AccountProfile profile;
	private Date blocked;

	public Date getBlocked() {
		return blocked;
	}

	public AccountProfile getProfile() {
		return profile;
	}

	public void setBlocked(Date blocked) {
		this.blocked = blocked;
	}

	public void setProfile(AccountProfile profile) {
		this.profile = profile;
	}
}
