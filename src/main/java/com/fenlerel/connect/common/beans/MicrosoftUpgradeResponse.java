package com.fenlerel.connect.common.beans;

/**
 * Result of extending one Microsoft Store subscription in place of another: the two
 * subscriptions and the days added.
 */
public class MicrosoftUpgradeResponse {
	private MicrosoftSubscriptionId canceled;
	private MicrosoftSubscriptionId extended;
	private Integer days;

	public MicrosoftUpgradeResponse() {
	}

	public MicrosoftUpgradeResponse(MicrosoftSubscriptionId canceled, MicrosoftSubscriptionId extended, Integer days) {
		this.canceled = canceled;
		this.extended = extended;
		this.days = days;
	}

	public MicrosoftSubscriptionId getCanceled() {
		return canceled;
	}

	public void setCanceled(MicrosoftSubscriptionId canceled) {
		this.canceled = canceled;
	}

	public MicrosoftSubscriptionId getExtended() {
		return extended;
	}

	public void setExtended(MicrosoftSubscriptionId extended) {
		this.extended = extended;
	}

	public Integer getDays() {
		return days;
	}

	public void setDays(Integer days) {
		this.days = days;
	}
}
