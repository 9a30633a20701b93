/*
 * Carries a partner's authentication token along with the account id, name, master flag, lifetime
 * and currency, as a bean with getters and setters. One constructor fills in sample values, and
 * the other sets every field at once.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PartnerToken
{
	@Description("Partner account id")
	@Example(builder = Example.LargeLong.class)
	private long id;

	@Description("Partner account name")
	@Example(value = "Partner Account Name")
	private String name;

	@Description("True if the partner account is a master account, false otherwise")
	@Example(value = "false")
	private boolean isMaster;

	@Description("The token used to authenticate the partner account")
	@Example(builder = Example.UUIDBuilder.class)
	private String token;

	/**
	 * A relative duration in milliseconds, not an absolute time; the sample 3600000 is 60 minutes.
	 */
	@Description("Time in milliseconds until the token expires")
	@Example(value = "3600000")
	private long expiresIn;

	@Description("The currency code in ISO 4217 of the partner account")
	@Example(value = "USD")
	private String currency;

	public PartnerToken()
	{
	}

	public String getCurrency()
	{
		return currency;
	}

	public long getExpiresIn()
	{
		return expiresIn;
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getToken()
	{
		return token;
	}

	public boolean isMaster()
	{
		return isMaster;
	}

	public void setCurrency(String currency)
	{
		this.currency = currency;
	}

	public void setExpiresIn(long expiresIn)
	{
		this.expiresIn = expiresIn;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public void setMaster(boolean isMaster)
	{
		this.isMaster = isMaster;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	// Example instance with sample values
	public PartnerToken(String s)
	{
		// The argument is ignored, and currency is not assigned here, so it stays null.
		id = 1234567L;
		// A fresh random UUID on each call, so each sample gets its own token string.
		token = UUID.randomUUID().toString();
		isMaster = false;
		name = "Partner Account Name";
		// 60 minutes converts to 3,600,000 ms, the same figure as the field's example.
		expiresIn = TimeUnit.MINUTES.toMillis(60L);
	}

	/**
	 * Assigns all six fields as given, with no checks for null or negative values.
	 */
	public PartnerToken(long id, String name, boolean isMaster, String token, long expiresIn, String currency)
	{
		this.id = id;
		this.name = name;
		this.isMaster = isMaster;
		this.token = token;
		this.expiresIn = expiresIn;
		this.currency = currency;
	}
}
