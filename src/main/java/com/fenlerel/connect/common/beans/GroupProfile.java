/*
 * Holds one chat group's state for serialization: its members as AccountProfile objects and as a
 * set of id strings, a member count, the creator, and dates for activity, muting, hiding, deletion
 * and clearing. The static maxActive reads lastActive across a list of groups to find the latest
 * one. The spec constructor builds a filled-in sample group from a short comma-separated string.
 * members, memberIds and totalMembers are separate fields, and no setter here derives one from
 * another, so callers must keep them consistent.
 */
package com.fenlerel.connect.common.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupProfile implements Serializable {
	private static final long serialVersionUID = -9030045616810498681L;
	private long id;
	private Date created;
	private boolean personal;
	private int totalMembers;
	private String creator;
	/**
	 * Starts as an empty list, so getMembers().add works on a new instance; setMembers replaces
	 * the list reference outright.
	 */
	private List<AccountProfile> members=new ArrayList<AccountProfile>();
	private Date lastActive;
	private String name;
	private Date muted;
	private String photoUrl;
	private Date hidden;
	private Date deleted;
	private Set<String> memberIds=new HashSet<String>();
	private Date newestEvent;
	private Date clearedContent;
	private int numNewEvents;
	private GroupEventInfo lastEvent;
	private boolean firstTimeOpen;
	/**
	 * Only a getter and setter touch this; nothing in this class sets it.
	 */
	private AccountProfile addedByUnknown;
	private boolean dirty;
	
	public GroupProfile() {
	}
	
	/**
	 * Returns the latest non-null lastActive, starting from the epoch (new Date(0)). An empty
	 * list, or one where every lastActive is null, gives the epoch rather than null. The Date
	 * returned is the profile's own object, not a copy, and a null list throws
	 * NullPointerException.
	 */
	public static Date maxActive(List<GroupProfile> l) {
		Date x=new Date(0);
		for (GroupProfile p:l) {
			Date m=p.getLastActive();
			if (m!=null) {
				if (x.before(m)) x=m;
			}
		}
		return x;
	}
	
	/**
	 * A non-static inner class, so it can only be created through a GroupProfile instance, as
	 * getTestInfo does.
	 */
	public class TestInfo {
		public final String accountPrefix;
		public final int accountCount;
		public final boolean isPersonal;
		public TestInfo(String accountPrefix, int accountCount, boolean isPersonal) {
			super();
			this.accountPrefix = accountPrefix;
			this.accountCount = accountCount;
			this.isPersonal = isPersonal;
		}

	}
	/**
	 * Reads "prefix[,personal[,count]]". personal is true only for the exact text "true", and
	 * count defaults to 5. "acc" gives prefix acc, not personal, and 5 accounts; "acc,true,3"
	 * gives acc, personal and 3. A non-numeric third part throws NumberFormatException.
	 */
	private TestInfo getTestInfo(String spec) {
		String[] parts=spec.split(",");
		String accountPrefix=parts[0];
		boolean personal = parts.length >= 2 && parts[1].equals("true");
		int accountCount =parts.length >= 3 ? Integer.valueOf(parts[2]) : 5;
		return new TestInfo(accountPrefix, accountCount, personal);
	}
	
	/**
	 * For "acc,true,3" this adds members acc1, acc2 and acc3, sets totalMembers to 3 and creator
	 * to acc1, and passes the same spec on to GroupEventInfo. memberIds is left empty.
	 */
	public GroupProfile(String spec) {
		id=12345;
		created=new Date();
		TestInfo testInfo=getTestInfo(spec);
		for(int x=1;x<=testInfo.accountCount;x++) getMembers().add(new AccountProfile(testInfo.accountPrefix+x));
		setPersonal(testInfo.isPersonal);
		lastActive=new Date();
		newestEvent=new Date();
		totalMembers=testInfo.accountCount;
		creator=testInfo.accountPrefix+"1";
		numNewEvents=2;
		lastEvent=new GroupEventInfo(spec);
		name="Test name";
	}
	
	public AccountProfile getAddedByUnknown() {
		return addedByUnknown;
	}

	public Date getClearedContent() {
		return clearedContent;
	}

	public Date getCreated() {
		return created;
	}

	public String getCreator() {
		return creator;
	}

	public Date getDeleted() {
		return deleted;
	}
	
	public Date getHidden() {
		return hidden;
	}

	public long getId() {
		return id;
	}

	public Date getLastActive() {
		return lastActive;
	}

	public GroupEventInfo getLastEvent() {
		return lastEvent;
	}

	public Set<String> getMemberIds() {
		return memberIds;
	}

	public List<AccountProfile> getMembers() {
		return members;
	}
	
	public Date getMuted() {
		return muted;
	}
	
	public String getName() {
		return name;
	}

	public Date getNewestEvent() {
		return newestEvent;
	}

	public int getNumNewEvents() {
		return numNewEvents;
	}
	
	public String getPhotoUrl() {
		return photoUrl;
	}
	
	public int getTotalMembers() {
		return totalMembers;
	}
	
	public boolean isDirty() {
		return dirty;
	}

	public boolean isFirstTimeOpen() {
		return firstTimeOpen;
	}

	public boolean isPersonal() {
		return personal;
	}

	public void setAddedByUnknown(AccountProfile addedByUnknown) {
		this.addedByUnknown = addedByUnknown;
	}

	public void setClearedContent(Date clearedContent) {
		this.clearedContent = clearedContent;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setDeleted(Date deleted) {
		this.deleted = deleted;
	}
	
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void setFirstTimeOpen(boolean firstTimeOpen) {
		this.firstTimeOpen = firstTimeOpen;
	}

	public void setHidden(Date hidden) {
		this.hidden = hidden;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public void setLastActive(Date lastActive) {
		this.lastActive = lastActive;
	}

	public void setLastEvent(GroupEventInfo lastEvent) {
		this.lastEvent = lastEvent;
	}

	public void setMemberIds(Set<String> memberIds) {
		this.memberIds = memberIds;
	}

	public void setMembers(List<AccountProfile> members) {
		this.members = members;
	}

	public void setMuted(Date muted) {
		this.muted = muted;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNewestEvent(Date newestEvent) {
		this.newestEvent = newestEvent;
	}

	public void setNumNewEvents(int numNewEvents) {
		this.numNewEvents = numNewEvents;
	}

	public void setPersonal(boolean personal) {
		this.personal = personal;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setTotalMembers(int totalMembers) {
		this.totalMembers = totalMembers;
	}
	
	@Override
	public String toString() {
		// Prints the id, " (personal) " when personal is set, and then the members list in its own
		// string form.
		return getId()+(personal?" (personal) ":"")+" "+getMembers();
	}
}
