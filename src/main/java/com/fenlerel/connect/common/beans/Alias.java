/*
 * A phone or email alias of an account, with flags for whether it may be removed and whether mail
 * to it bounced, and a three-state verification status.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Description;

public class Alias {
	@Description("Alias - phone or email")
	private String alias;
	@Description("Alias type - can be 'email' or 'phone'")
	private String type;
	@Description("Can edit the alias or not")
	private boolean removable;
	@Description("Can be 'true' only if the alias is email and the emails sent to this email are undelivered")
	private boolean bounced;
	@Description("Verification flag")
	private Verified status;

	/**
	 * Stores all five values exactly as given, without checking that type matches the form of the
	 * alias or that bounced is set only for emails.
	 */
	public Alias(String alias, String type, boolean removable, boolean bounced, Verified status) {
		super();
		this.alias = alias;
		this.type = type;
		this.removable = removable;
		this.bounced = bounced;
		this.status = status;
	}

	public Alias() {
	}

	public String getAlias() {
		return alias;
	}

	public Verified getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public boolean isBounced() {
		return bounced;
	}

	public boolean isRemovable() {
		return removable;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setBounced(boolean bounced) {
		this.bounced = bounced;
	}

	public void setRemovable(boolean removable) {
		this.removable = removable;
	}

	public void setStatus(Verified status) {
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * The values status can take. noButCanLogin is a third state beside plain yes and no, and a
	 * bean built by the no-argument constructor has a null status.
	 */
	public enum Verified {
		yes, no, noButCanLogin
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("Alias{");
		sb.append("alias='").append(alias).append('\'');
		sb.append(", type='").append(type).append('\'');
		sb.append(", removable=").append(removable);
		sb.append(", bounced=").append(bounced);
		sb.append(", verified=").append(status);
		sb.append('}');
		return sb.toString();
	}
}
