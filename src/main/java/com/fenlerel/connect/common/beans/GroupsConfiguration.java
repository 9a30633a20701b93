/*
 * Carries a user's group settings as two lists plus a string cursor. One list holds blocked
 * account ids, each with its block date. The other holds muted group ids, each with its mute date.
 * The nested item classes are static, so they can be built without an outer instance.
 */
package com.fenlerel.connect.common.beans;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupsConfiguration {
	public static class ItemBlocked {
		private String accountId;
		private Date blocked;
		public ItemBlocked() {
		}
		public ItemBlocked(String accountId, Date blocked) {
			this.accountId = accountId;
			this.blocked = blocked;
		}
		public String getAccountId() {
			return accountId;
		}
		public Date getBlocked() {
			return blocked;
		}
		public void setAccountId(String accountId) {
			this.accountId = accountId;
		}
		public void setBlocked(Date blocked) {
			this.blocked = blocked;
		}
	}
	public static class ItemMuted {
		private long groupId;
		private Date muted;
		public ItemMuted() {
		}
		public ItemMuted(long groupId, Date muted) {
			this.groupId = groupId;
			this.muted = muted;
		}
		public long getGroupId() {
			return groupId;
		}
		public Date getMuted() {
			return muted;
		}
		public void setGroupId(long groupId) {
			this.groupId = groupId;
		}
		public void setMuted(Date muted) {
			this.muted = muted;
		}
	}

	/**
	 * The no-arg and spec constructors leave both lists empty, not null. The three-argument
	 * constructor and the setters store whatever list reference they are given, and that may be
	 * null.
	 */
	private List<ItemBlocked> blocked=new ArrayList<>();
	private List<ItemMuted> muted=new ArrayList<>();
	private String cursor;
	
	public GroupsConfiguration() {
	}

	/**
	 * Ignores spec, which leaves empty lists and a null cursor.
	 */
	public GroupsConfiguration(String spec) {
	}

	public GroupsConfiguration(List<ItemBlocked> blocked, List<ItemMuted> muted, String cursor) {
		super();
		this.blocked = blocked;
		this.muted = muted;
		this.cursor = cursor;
	}
	public List<ItemBlocked> getBlocked() {
		return blocked;
	}
	public String getCursor() {
		return cursor;
	}
	public List<ItemMuted> getMuted() {
		return muted;
	}
	public void setBlocked(List<ItemBlocked> blocked) {
		this.blocked = blocked;
	}
	public void setCursor(String cursor) {
		this.cursor = cursor;
	}
	public void setMuted(List<ItemMuted> muted) {
		this.muted = muted;
	}
}
