package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.files.FileInfo;

import java.util.Date;

/**
 * A search hit inside a group: a file shared in it, or one of its members. file is set for a
 * file hit and account for a member hit; date is when it was added, and addedBy who added it.
 */
public class GroupFileOrMember {
	private FileInfo file;
	private AccountProfile account;
	private Date date;
	private AccountProfile addedBy;

	public GroupFileOrMember() {
	}

	/**
	 * Sample hit: a file added now by the account named by spec.
	 */
	public GroupFileOrMember(String spec) {
		file = new FileInfo(spec);
		date = new Date();
		addedBy = new AccountProfile(spec);
	}

	public GroupFileOrMember(FileInfo file, AccountProfile account, Date date, AccountProfile addedBy) {
		this.file = file;
		this.account = account;
		this.date = date;
		this.addedBy = addedBy;
	}

	public FileInfo getFile() {
		return file;
	}

	public void setFile(FileInfo file) {
		this.file = file;
	}

	public AccountProfile getAccount() {
		return account;
	}

	public void setAccount(AccountProfile account) {
		this.account = account;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public AccountProfile getAddedBy() {
		return addedBy;
	}

	public void setAddedBy(AccountProfile addedBy) {
		this.addedBy = addedBy;
	}

	@Override
	public String toString() {
		return "GroupFileOrMember{file=" + file + ", account=" + account + ", date=" + date + ", addedBy=" + addedBy + '}';
	}
}
