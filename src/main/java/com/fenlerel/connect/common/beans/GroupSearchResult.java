/*
 * Pairs a group id with either a whole GroupProfile or a single GroupFileOrMember hit. Each
 * two-argument constructor fills one of these and leaves the other null.
 */
package com.fenlerel.connect.common.beans;

public class GroupSearchResult {
	private long groupId;
	private GroupProfile group;
	private GroupFileOrMember event;
	
	public GroupSearchResult() {
	}

	@Override
	public String toString() {
		// The event field is labelled "file" in this output.
		return "GroupSearchResult{" +
				"groupId=" + groupId +
				", group=" + group +
				", file=" + event +
				'}';
	}

	/**
	 * spec must parse as a long, or Long.valueOf throws NumberFormatException. The same digits
	 * become the account prefix of the sample group, so "7" gives members 71 to 75.
	 */
	public GroupSearchResult(String spec) {
		groupId=Long.valueOf(spec);
		group=new GroupProfile(spec);
		event=new GroupFileOrMember(spec);
	}
	public GroupSearchResult(long groupId, GroupProfile group) {
		super();
		this.groupId = groupId;
		this.group = group;
	}
	public GroupSearchResult(long groupId, GroupFileOrMember event) {
		super();
		this.groupId = groupId;
		this.event = event;
	}
	public GroupFileOrMember getEvent() {
		return event;
	}
	public GroupProfile getGroup() {
		return group;
	}
	public long getGroupId() {
		return groupId;
	}
	public void setEvent(GroupFileOrMember event) {
		this.event = event;
	}
	public void setGroup(GroupProfile group) {
		this.group = group;
	}
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
}
