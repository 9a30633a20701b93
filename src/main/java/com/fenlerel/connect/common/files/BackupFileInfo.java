/*
 * Describes one file for backup: its id, two separate content hashes (hash and md5), size,
 * file-level and revision-level metadata maps, and created and modified times. It has only the
 * implicit no-argument constructor, so every field starts null or 0 and is filled through setters.
 */
package com.fenlerel.connect.common.files;

import java.util.Date;
import java.util.Map;

public class BackupFileInfo {
	private FileId fileId;
	private String hash;
	private String md5;
	/**
	 * Primitive long, so an unset size reads as 0 and can't be told apart from an empty file.
	 */
	private long size;
	private Map<String, String> fileMetadata;
	private Map<String, String> revisionMetadata;
	private Date created;
	private Date modified;

	public Date getCreated() {
		return created;
	}

	public FileId getFileId() {
		return fileId;
	}

	public Map<String, String> getFileMetadata() {
		return fileMetadata;
	}

	public String getHash() {
		return hash;
	}

	public String getMd5() {
		return md5;
	}

	public Date getModified() {
		return modified;
	}

	public Map<String, String> getRevisionMetadata() {
		return revisionMetadata;
	}

	public long getSize() {
		return size;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setFileId(FileId fileId) {
		this.fileId = fileId;
	}

	public void setFileMetadata(Map<String, String> fileMetadata) {
		this.fileMetadata = fileMetadata;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public void setRevisionMetadata(Map<String, String> revisionMetadata) {
		this.revisionMetadata = revisionMetadata;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/**
	 * Includes every field and prints the metadata maps in full, so the output grows with their
	 * entry counts.
	 */
	@Override
	public String toString() {
		return "BackupFileInfo{" +
				"fileId=" + fileId +
				", hash='" + hash + '\'' +
				", md5='" + md5 + '\'' +
				", size=" + size +
				", fileMetadata=" + fileMetadata +
				", revisionMetadata=" + revisionMetadata +
				", created=" + created +
				", modified=" + modified +
				'}';
	}
}
