/*
 * The result of an account sign-in: a random device token with its account id, expiry, profile and
 * flags, plus the account's data items and platform info. The String constructor fills a sample
 * for a given account, while the no-argument constructor and setters build the object field by
 * field.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Example("")
public class ApiToken {

	/**
	 * Verdict on the account's email. Within this class it is only set through setEmailVerdict and
	 * is otherwise null.
	 */
	public static enum EmailVerdict {
		ok, risky
	}

	public ApiToken() {
	}

	/**
	 * Sample token with a fresh random UUID, an expiry of 0, a UserProfile built from the same
	 * account id, verified and not new, and three data items keyed key0, key1 and key2.
	 * platformsInfo, emailVerdict and emailSuggestion stay null.
	 */
	public ApiToken(String accountId) {
		super();
		this.token = UUID.randomUUID().toString();
		this.accountId = accountId;
		this.expiresInMs = 0;
		this.profile = new UserProfile(accountId);
		this.verified = true;
		this.isUserNew = false;

		accountData = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			accountData.add(new AccountData("key" + i));
		}
	}

	@Description("Device token")
	private String token;
	@Description("Account ID/ Email")
	private String accountId;
	@Description("Token will expire after expiresInMs milliseconds")
	private long expiresInMs;
	@Description("User profile data")
	private UserProfile profile;
	@Description("Account verified flag")
	private boolean verified;
	@Description("User is just registered flag")
	private boolean isUserNew;
	@Description("Array of account data items")
	private List<AccountData> accountData = new ArrayList<>();
	@Description("Returns platform to last-login-date")
	private PlatformsInfo platformsInfo;
	private EmailVerdict emailVerdict;
	private String emailSuggestion;

	public List<AccountData> getAccountData() {
		return accountData;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getEmailSuggestion() {
		return emailSuggestion;
	}

	public EmailVerdict getEmailVerdict() {
		return emailVerdict;
	}

	public long getExpiresInMs() {
		return expiresInMs;
	}

	public PlatformsInfo getPlatformsInfo() {
		return platformsInfo;
	}

	public UserProfile getProfile() {
		return profile;
	}

	public String getToken() {
		return token;
	}

	public boolean isUserNew() {
		return isUserNew;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setAccountData(List<AccountData> accountData) {
		this.accountData = accountData;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setEmailSuggestion(String emailSuggestion) {
		this.emailSuggestion = emailSuggestion;
	}

	public void setEmailVerdict(EmailVerdict emailVerdict) {
		this.emailVerdict = emailVerdict;
	}

	public void setExpiresInMs(long expiresInMs) {
		this.expiresInMs = expiresInMs;
	}

	public void setPlatformsInfo(PlatformsInfo platformsInfo) {
		this.platformsInfo = platformsInfo;
	}

	public void setProfile(UserProfile profile) {
		this.profile = profile;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserNew(boolean isUserNew) {
		this.isUserNew = isUserNew;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}
}
