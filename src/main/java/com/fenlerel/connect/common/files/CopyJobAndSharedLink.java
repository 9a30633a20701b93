/*
 * Pairs a copy job's id with a public share link and the destination file id, so one object
 * carries all three.
 */
package com.fenlerel.connect.common.files;

public class CopyJobAndSharedLink {
	/**
	 * Boxed Long, so the id can be null, e.g. after the no-argument constructor until setJobId is
	 * called.
	 */
	private Long jobId;
	private String publicShareLink;
	private FileId destination;

	public CopyJobAndSharedLink() {
	}

	public CopyJobAndSharedLink(Long jobId, String publicShareLink, FileId destination) {
		this.jobId = jobId;
		this.publicShareLink = publicShareLink;
		this.destination = destination;
	}

	public FileId getDestination() {
		return destination;
	}

	public Long getJobId() {
		return jobId;
	}

	public String getPublicShareLink() {
		return publicShareLink;
	}

	public void setDestination(FileId destination) {
		this.destination = destination;
	}

	public void setJobId(Long jobId) {
		this.jobId = jobId;
	}

	public void setPublicShareLink(String publicShareLink) {
		this.publicShareLink = publicShareLink;
	}
}
