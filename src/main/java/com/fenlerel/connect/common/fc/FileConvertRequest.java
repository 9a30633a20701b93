/*
 * Carries the parameters of one file conversion: where the source comes from, where the result
 * goes, which engines to use and optional output settings. Each Builder factory fills one
 * source/destination combination through the seven-argument constructor, and callers then adjust
 * the rest through setters. The source is a URL (srcUrl), a stored file (srcId), or neither, with
 * only srcFormat set. The destination is a parent folder (dstParentId) or null. Nothing here
 * checks that only one source is set, so that rule rests on the factories.
 */
package com.fenlerel.connect.common.fc;

import com.fenlerel.connect.common.files.FileId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class FileConvertRequest {
	/**
	 * Engine names of the kind held in enginePrefs; the request never reads these constants
	 * itself.
	 */
	public static final String CLOUDCONVERT = "ccv2";
	public static final String ZAMZAR = "zamzar";
	public static final String MCONVERT = "mconvert";
	public static final String PDFOCR = "pdfocr";
	public static final String ABBYY = "abbyy";

	private List<String> enginePrefs;
	private String srcUrl;
	private FileId srcId;
	private FileId dstParentId;
	private String dstFilename;
	private String srcFormat;

	/**
	 * Defaults to true, so every constructor and factory asks for one zip unless
	 * setSingleZipWhenMultiFiles(false) is called.
	 */
	private boolean singleZipWhenMultiFiles = true;

	/**
	 * Starts as an empty mutable list, so getLanguages returns null only after setLanguages(null).
	 */
	private List<String> languages = new ArrayList<>();

	/**
	 * Static factories, not a fluent builder. Each returns a finished request whose dstFormat is
	 * null and whose enginePrefs is Collections.singletonList of the one preference. That list is
	 * immutable, so adding engines later needs setEnginePrefs with a new list.
	 */
	public static class Builder {
		public static FileConvertRequest srcUrlDstDrive(String url, FileId dstParent,
				String dstFilename, String enginePref) {
			FileConvertRequest req = new FileConvertRequest(url, null, dstParent, dstFilename, null,
					null, Collections.singletonList(enginePref));
			return req;
		}

		public static FileConvertRequest srcUrlDstDownload(String url, String dstFilename,
														   String enginePref) {
			FileConvertRequest req = new FileConvertRequest(url, null, null, dstFilename, null,
					null, Collections.singletonList(enginePref));
			return req;
		}

		public static FileConvertRequest srcDriveDstDrive(FileId srcId, FileId dstDirId,
				String dstFilename, String enginePref) {
			FileConvertRequest req = new FileConvertRequest(null, srcId, dstDirId, dstFilename,
					null, null, Collections.singletonList(enginePref));
			return req;
		}

		public static FileConvertRequest srcDriveDstDownload(FileId srcId, String dstFilename,
															 String enginePref) {
			FileConvertRequest req = new FileConvertRequest(null, srcId, null, dstFilename,
					null, null, Collections.singletonList(enginePref));
			return req;
		}

		/**
		 * Sets neither srcUrl nor srcId, leaving srcFormat as the only source field; the two
		 * Upload factories are the only ones that set it.
		 */
		public static FileConvertRequest srcUploadDstDrive(String srcFormat, FileId dstParent,
				String dstFilename, String enginePref) {
			FileConvertRequest req = new FileConvertRequest(null, null, dstParent, dstFilename,
					srcFormat, null, Collections.singletonList(enginePref));
			return req;
		}

		public static FileConvertRequest srcUploadDstDownload(String srcFormat, String dstFilename,
															  String enginePref) {
			FileConvertRequest req = new FileConvertRequest(null, null, null, dstFilename,
					srcFormat, null, Collections.singletonList(enginePref));
			return req;
		}
	}

	/**
	 * Null from every Builder factory; only the full constructor or setDstFormat supplies it.
	 */
	private String dstFormat;

	private Integer numPages;

	private Set<String> testFlags;

	public FileConvertRequest() {
	}

	/**
	 * Argument order is url, srcId, dstParentId, dstFilename, srcFormat, dstFormat, enginePrefs.
	 * The list is stored by reference, so the caller's later changes show through.
	 */
	public FileConvertRequest(String url, FileId srcId, FileId dstParentId, String dstFilename,
			String srcFormat, String dstFormat, List<String> enginePrefs) {
		this.srcUrl = url;
		this.srcId = srcId;
		this.dstParentId = dstParentId;
		this.dstFilename = dstFilename;
		this.srcFormat = srcFormat;
		this.dstFormat = dstFormat;
		this.enginePrefs = enginePrefs;
	}

	public String getDstFilename() {
		return dstFilename;
	}

	public String getDstFormat() {
		return dstFormat;
	}

	public FileId getDstParentId() {
		return dstParentId;
	}

	public List<String> getEnginePrefs() {
		return enginePrefs;
	}

	public List<String> getLanguages() {
		return languages;
	}

	public Integer getNumPages() {
		return numPages;
	}

	public String getSrcFormat() {
		return srcFormat;
	}

	public FileId getSrcId() {
		return srcId;
	}

	public String getSrcUrl() {
		return srcUrl;
	}

	public Set<String> getTestFlags() {
		return testFlags;
	}

	public boolean isSingleZipWhenMultiFiles() {
		return singleZipWhenMultiFiles;
	}

	public void setDstFilename(String dstFilename) {
		this.dstFilename = dstFilename;
	}

	public void setDstFormat(String dstFormat) {
		this.dstFormat = dstFormat;
	}

	public void setDstParentId(FileId dstParentId) {
		this.dstParentId = dstParentId;
	}

	/**
	 * Unlike the other setters it returns this, so it can be chained right after a factory, e.g.
	 * Builder.srcUrlDstDrive(...).setEnginePrefs(list).
	 */
	public FileConvertRequest setEnginePrefs(List<String> enginePrefs) {
		this.enginePrefs = enginePrefs;
		return this;
	}

	public void setLanguages(List<String> languages) {
		this.languages = languages;
	}

	public void setNumPages(Integer numPages) {
		this.numPages = numPages;
	}

	public void setSingleZipWhenMultiFiles(boolean singleZipWhenMultiFiles) {
		this.singleZipWhenMultiFiles = singleZipWhenMultiFiles;
	}

	public void setSrcFormat(String srcFormat) {
		this.srcFormat = srcFormat;
	}

	public void setSrcId(FileId fromId) {
		this.srcId = fromId;
	}

	public void setSrcUrl(String url) {
		this.srcUrl = url;
	}

	public void setTestFlags(Set<String> testFlags) {
		this.testFlags = testFlags;
	}

	/**
	 * Leaves out srcFormat, dstFormat, languages, testFlags and singleZipWhenMultiFiles, so
	 * requests differing only there print alike.
	 */
	@Override
	public String toString() {
		return "FileConvertRequest{" +
				"srcUrl='" + srcUrl + '\'' +
				", srcId=" + srcId +
				", dstParentId=" + dstParentId +
				", dstFilename='" + dstFilename + '\'' +
				", enginePrefs=" + enginePrefs + '\'' +
				", numPages=" + numPages +
				'}';
	}
}
