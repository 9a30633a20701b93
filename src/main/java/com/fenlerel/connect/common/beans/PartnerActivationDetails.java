/*
 * Holds the result of looking up a partner's subscription key: a Type outcome plus, optionally,
 * the Activation record describing the subscription. Both classes are mutable beans filled either
 * through their no-argument constructors and setters or through their field-taking constructors.
 * The @Description and @Example annotations on the fields carry explanatory text and sample
 * values, either literal or produced by a named builder class.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;
import com.fenlerel.connect.common.io.Example;

import java.util.Date;
import java.util.Map;

public class PartnerActivationDetails
{
	public enum Type
	{
		/**
		 * Four outcomes; the activation field's description ties only activated to non-null
		 * details, but nothing in this class checks that pairing.
		 */
		keyDoesNotExist, notYourKey, notActivated, activated
	}

	@Description(value = "Type of the activation details")
	private Type type;

	@Description(value = "Contains details about the activation, if the key is activated, null otherwise")
	private Activation activation;

	/**
	 * Subscription data for an activated key; every field may be null when built with the
	 * no-argument constructor.
	 */
	public static class Activation
	{
		@Description(value = "The subscription key that was activated")
		@Example(value = "ABCD-EFGH")
		private String key;

		@Description(value = "The email address associated with the activated subscription key")
		@Example(builder = Example.EmailBuilder.class)
		private String email;

		@Description(value = "Subscription valid from date")
		@Example(builder = Example.DateBuilder.class)
		private Date validFrom;

		@Description(value = "Subscription valid to date")
		@Example(builder = Example.DateBuilder.class)
		private Date validTo;

		@Description(value = "The pricing plan of the activated subscription; format '$planName($planId)'")
		@Example(value = "Personal 50GB(34c337f7-8a57-4bb0-9e4f-c7be49ebb989)")
		private String pricingPlan;

		@Description(value = "The subscription id associated with the activated subscription key")
		@Example(builder = Example.LargeLong.class)
		private Long subscription;

		@Description(value = "Additional fields for the activated subscription")
		@Example(value = "{os:Android, buildnumber:3.1.7459, form:phone}")
		private Map<String, String> additionalPayload;

		public Activation()
		{
		}

		public Map<String, String> getAdditionalPayload()
		{
			return additionalPayload;
		}

		public String getEmail()
		{
			return email;
		}

		public String getKey()
		{
			return key;
		}

		public String getPricingPlan()
		{
			return pricingPlan;
		}

		public Long getSubscription()
		{
			return subscription;
		}

		public Date getValidFrom()
		{
			return validFrom;
		}

		public Date getValidTo()
		{
			return validTo;
		}

		public void setAdditionalPayload(Map<String, String> additionalPayload)
		{
			this.additionalPayload = additionalPayload;
		}

		public void setEmail(String email)
		{
			this.email = email;
		}

		public void setKey(String key)
		{
			this.key = key;
		}

		public void setPricingPlan(String pricingPlan)
		{
			this.pricingPlan = pricingPlan;
		}

		public void setSubscription(Long subscription)
		{
			this.subscription = subscription;
		}

		public void setValidFrom(Date validFrom)
		{
			this.validFrom = validFrom;
		}

		public void setValidTo(Date validTo)
		{
			this.validTo = validTo;
		}

		/**
		 * Arguments follow the field order key, email, validFrom, validTo, pricingPlan,
		 * subscription, additionalPayload, and two Dates sit side by side, so swapped arguments
		 * compile silently.
		 */
		public Activation(String key, String email, Date validFrom, Date validTo, String pricingPlan, Long subscription, Map<String, String> additionalPayload)
		{
			super();
			this.key = key;
			this.email = email;
			this.validFrom = validFrom;
			this.validTo = validTo;
			this.pricingPlan = pricingPlan;
			this.subscription = subscription;
			this.additionalPayload = additionalPayload;
		}


	}

	public Activation getActivation()
	{
		return activation;
	}

	public Type getType()
	{
		return type;
	}

	public void setActivation(Activation activation)
	{
		this.activation = activation;
	}

	public void setType(Type type)
	{
		this.type = type;
	}

	public PartnerActivationDetails()
	{
	}

	/**
	 * Suits outcomes without details, leaving activation null.
	 */
	public PartnerActivationDetails(Type type)
	{
		this.type = type;
	}

	public PartnerActivationDetails(Type type, Activation activation)
	{
		super();
		this.type = type;
		this.activation = activation;
	}


}
