/*
 * Pairs a FileResult with a creation date and an owner profile. Both constructors only store what
 * they get, so any of the three may be null.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.beans.AccountProfile;

import java.util.Date;

public class FavoriteFileResult {
	private FileResult fileResult;
	/**
	 * Kept apart from any date inside the FileResult; set only by the three-argument constructor
	 * or setCreated.
	 */
	private Date created;
	private AccountProfile owner;

	public FavoriteFileResult() {
	}

	public FavoriteFileResult(FileResult fileResult, Date created, AccountProfile owner) {
		this.fileResult = fileResult;
		this.created = created;
		this.owner = owner;
	}

	public Date getCreated() {
		return created;
	}

	public FileResult getFileResult() {
		return fileResult;
	}

	public AccountProfile getOwner() {
		return owner;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setFileResult(FileResult fileResult) {
		this.fileResult = fileResult;
	}

	public void setOwner(AccountProfile owner) {
		this.owner = owner;
	}
}
