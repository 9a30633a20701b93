/*
 * Extends FileResult with a file's metadata map, its permission entries and the owner's account
 * profile. The String constructor passes the name to FileResult and adds two sample metadata
 * entries. The no-argument constructor leaves metadata and permissions as empty mutable
 * collections. Each PermissionsTableItem holds an account profile, a group profile, an inherited
 * flag and a share-access string.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupProfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Details extends FileResult {
	/**
	 * Pinned explicitly, so Java serialization does not derive a new id when the class changes.
	 */
	private static final long serialVersionUID = 1184093946028439592L;
	private Map<String, String> metadata = new HashMap<String, String>();
	private List<PermissionsTableItem> permissions = new ArrayList<PermissionsTableItem>();

	private AccountProfile ownerProfile;

	public Details() {
	}

	/**
	 * Sample data: the two entries go into the field's initial HashMap after super(name) has run.
	 */
	public Details(String name) {
		super(name);
		metadata.put("a", "b");
		metadata.put("c", "d");
	}

	public Map<String, String> getMetadata() {
		return metadata;
	}

	public AccountProfile getOwnerProfile() {
		return ownerProfile;
	}

	public List<PermissionsTableItem> getPermissions() {
		return permissions;
	}

	public void setMetadata(Map<String, String> metadata) {
		this.metadata = metadata;
	}

	public void setOwnerProfile(AccountProfile ownerProfile) {
		this.ownerProfile = ownerProfile;
	}

	public void setPermissions(List<PermissionsTableItem> permissions) {
		this.permissions = permissions;
	}

	public static class PermissionsTableItem implements Serializable {
		private static final long serialVersionUID = -3571506457933357215L;
		private AccountProfile account;
		private GroupProfile group;
		/**
		 * Primitive, so it defaults to false when built by the no-argument constructor.
		 */
		private boolean inherited;
		private String shareAccess;

		public PermissionsTableItem() {
		}

		public PermissionsTableItem(AccountProfile account, GroupProfile group, boolean inherited,
				String shareAccess) {
			this.account = account;
			this.group = group;
			this.inherited = inherited;
			this.shareAccess = shareAccess;
		}

		public AccountProfile getAccount() {
			return account;
		}

		public GroupProfile getGroup() {
			return group;
		}

		public String getShareAccess() {
			return shareAccess;
		}

		public boolean isInherited() {
			return inherited;
		}

		public void setAccount(AccountProfile account) {
			this.account = account;
		}

		public void setGroup(GroupProfile group) {
			this.group = group;
		}

		public void setInherited(boolean inherited) {
			this.inherited = inherited;
		}

		public void setShareAccess(String shareAccess) {
			this.shareAccess = shareAccess;
		}

		@Override
		public String toString() {
			return "PermissionsTableItem{" +
					"account=" + account +
					", group=" + group +
					", inherited=" + inherited +
					", shareAccess='" + shareAccess + '\'' +
					'}';
		}
	}

	/**
	 * Shows only metadata and permissions; ownerProfile and all FileResult fields are left out.
	 */
	@Override
	public String toString() {
		return "Details{" +
				"metadata=" + metadata +
				", permissions=" + permissions +
				'}';
	}
}
