/*
 * Pairs the FileResult of a completed copy with a public share link string. Both stay null after
 * the no-argument constructor until their setters are called.
 */
package com.fenlerel.connect.common.files;

public class CopyNowAndSharedLink {
	private FileResult fileResult;
	private String publicShareLink;

	public CopyNowAndSharedLink() {
	}

	public CopyNowAndSharedLink(FileResult fileResult, String publicShareLink) {
		this.fileResult = fileResult;
		this.publicShareLink = publicShareLink;
	}

	public FileResult getFileResult() {
		return fileResult;
	}

	public String getPublicShareLink() {
		return publicShareLink;
	}

	public void setFileResult(FileResult fileResult) {
		this.fileResult = fileResult;
	}

	public void setPublicShareLink(String publicShareLink) {
		this.publicShareLink = publicShareLink;
	}
}
