/*
 * A serializable user profile whose identity is its id alone, since equals and hashCode compare
 * and hash only id. One shared unknown instance, named "Unknown" with id "unknown", is returned
 * wherever normalize receives null. maxUpdated reduces a list of profiles to their latest update
 * time.
 */
package com.fenlerel.connect.common.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AccountProfile implements Serializable {
	/**
	 * Returns the shared unknown object itself, not a copy, so anything set on the result of a
	 * null lookup is seen by every other caller that gets it.
	 */
	public static AccountProfile normalize(AccountProfile accountProfile) {
		return accountProfile != null ? accountProfile : unknown;
	}

	public static final String UNKNOWN_ID = "unknown";
	public final static AccountProfile unknown = new AccountProfile();

	private static final long serialVersionUID = 6179731374752409735L;

	static {
		unknown.setName("Unknown");
		unknown.setId(UNKNOWN_ID);
	}

	/**
	 * Starts from the epoch, so an empty list returns new Date(0). Otherwise it keeps only
	 * strictly later dates, so among equal dates the first one met is returned.
	 */
	public static Date maxUpdated(List<AccountProfile> accounts) {
		Date result = new Date(0);
		for (AccountProfile a : accounts) {
			if (a.getUpdated().after(result)) {
				result = a.getUpdated();
			}
		}
		return result;
	}

	private Date updated;
	private String id;
	private String email;
	private String phone;
	private String name;
	private String contactNativeId;
	private String nativeId;
	private String photoUrl;
	private boolean hasOfficeWithChats;
	private boolean hasFilemanWithChats;
	private boolean sameSubscription;

	public AccountProfile(String mock) {
		super();
		id = mock;
		email = mock + "@email.com";
		phone = "+359----------";
		name = mock + "Name";
		contactNativeId = "2";
		nativeId = "2";
		sameSubscription = false;
	}

	public AccountProfile() {
	}

	public String getContactNativeId() {
		return contactNativeId;
	}

	public String getEmail() {
		return email;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNativeId() {
		return nativeId;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public Date getUpdated() {
		return updated;
	}

	public boolean isHasFilemanWithChats() {
		return hasFilemanWithChats;
	}

	public boolean isHasOfficeWithChats() {
		return hasOfficeWithChats;
	}

	public boolean isSameSubscription() {
		return sameSubscription;
	}

	public void setContactNativeId(String contactNativeId) {
		this.contactNativeId = contactNativeId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setHasFilemanWithChats(boolean hasFilemanWithChats) {
		this.hasFilemanWithChats = hasFilemanWithChats;
	}

	public void setHasOfficeWithChats(boolean hasOfficeWithChats) {
		this.hasOfficeWithChats = hasOfficeWithChats;
	}

	/**
	 * Returns this so the call can be chained, unlike the other setters, which return nothing.
	 */
	public AccountProfile setId(String id) {
		this.id = id;
		return this;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNativeId(String nativeId) {
		this.nativeId = nativeId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setSameSubscription(boolean sameSubscription) {
		this.sameSubscription = sameSubscription;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("AccountProfile{");
		sb.append("isResolved='").append(id != null).append('\'');
		sb.append(", email='").append(email).append('\'');
		sb.append(", phone='").append(phone).append('\'');
		sb.append(", name='").append(name).append('\'');
		sb.append(", isNative='").append(contactNativeId != null).append('\'');
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Two profiles with the same id are equal even if every other field differs, which keeps
	 * equals consistent with hashCode when profiles are used in sets or as map keys.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		AccountProfile that = (AccountProfile) o;

		return id.equals(that.id);

	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
