/*
 * Records the state of one conversion job: its id, lifecycle status, any error, start and finish
 * times, the engine used and where results can be fetched. Results are given either as separate
 * downloadUrls/fileIds or as one zip (zipDownloadUrl/zipFileId), with numResultFiles as a count.
 * The two-argument constructor builds an immediate failure and the ten-argument one a general
 * status. Neither constructor sets the zip fields or numResultFiles, which are filled through
 * setters.
 */
package com.fenlerel.connect.common.fc;

import com.fenlerel.connect.common.files.FileId;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileConvertStatus {
	private String id;
	private FileConvertStatusType status;
	private FileConvertErrorType error;
	private String errorDetails;

	/**
	 * Public as well as behind a getter and setter, so code may write it directly; it stays 0
	 * until set.
	 */
	public int numResultFiles;

	private String zipDownloadUrl;

	private FileId zipFileId;

	private Date started;
	private Date finished;
	/**
	 * Both start empty and non-null, and no constructor replaces them, so the getters return an
	 * empty list or map until a setter swaps them.
	 */
	private List<String> supportedEngines = new ArrayList<>();
	private Map<String, String> failovers = new HashMap<>();

	private String uploadUrl;
	private List<String> downloadUrls;
	private List<FileId> fileIds;
	private String engine;

	public FileConvertStatus() {
	}

	/**
	 * Error status with no id, details or result locations. started and finished come from two
	 * separate new Date() calls, so they can differ slightly.
	 */
	public FileConvertStatus(FileConvertErrorType error, String engine) {
		this(null, FileConvertStatusType.error, error, null, new Date(), new Date(), null, null,
				null, engine);
	}

	/**
	 * The parameter named now is stored as started; the lists are kept by reference.
	 */
	public FileConvertStatus(String id, FileConvertStatusType status, FileConvertErrorType error,
			String errorDetails, Date now, Date finished, String uploadUrl,
			List<String> downloadUrls, List<FileId> fileIds, String engine) {
		super();
		this.id = id;
		this.status = status;
		this.error = error;
		this.errorDetails = errorDetails;
		this.started = now;
		this.finished = finished;
		this.uploadUrl = uploadUrl;
		this.downloadUrls = downloadUrls;
		this.fileIds = fileIds;
		this.engine = engine;
	}

	public List<String> getDownloadUrls() {
		return downloadUrls;
	}

	public String getEngine() {
		return engine;
	}

	public FileConvertErrorType getError() {
		return error;
	}

	public String getErrorDetails() {
		return errorDetails;
	}

	public Map<String, String> getFailovers() {
		return failovers;
	}

	public List<FileId> getFileIds() {
		return fileIds;
	}

	public Date getFinished() {
		return finished;
	}

	public String getId() {
		return id;
	}

	public int getNumResultFiles() {
		return numResultFiles;
	}

	public Date getStarted() {
		return started;
	}

	public FileConvertStatusType getStatus() {
		return status;
	}

	public List<String> getSupportedEngines() {
		return supportedEngines;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public String getZipDownloadUrl() {
		return zipDownloadUrl;
	}

	public FileId getZipFileId() {
		return zipFileId;
	}

	public void setDownloadUrls(List<String> downloadUrls) {
		this.downloadUrls = downloadUrls;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public void setError(FileConvertErrorType error) {
		this.error = error;
	}

	public void setErrorDetails(String errorDetails) {
		this.errorDetails = errorDetails;
	}

	public void setFailovers(Map<String, String> failovers) {
		this.failovers = failovers;
	}

	public void setFileIds(List<FileId> fileIds) {
		this.fileIds = fileIds;
	}

	public void setFinished(Date finished) {
		this.finished = finished;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNumResultFiles(int numResultFiles) {
		this.numResultFiles = numResultFiles;
	}

	public void setStarted(Date started) {
		this.started = started;
	}

	public void setStatus(FileConvertStatusType status) {
		this.status = status;
	}

	public void setSupportedEngines(List<String> supportedEngines) {
		this.supportedEngines = supportedEngines;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public void setZipDownloadUrl(String zipDownloadUrl) {
		this.zipDownloadUrl = zipDownloadUrl;
	}

	public void setZipFileId(FileId zipFileId) {
		this.zipFileId = zipFileId;
	}

	/**
	 * Prints every field except supportedEngines.
	 */
	@Override
	public String toString() {
		return "FileConvertStatus{" +
				"id='" + id + '\'' +
				", status=" + status +
				", error=" + error +
				", errorDetails='" + errorDetails + '\'' +
				", started=" + started +
				", finished=" + finished +
				", engine='" + engine + '\'' +
				", uploadUrl='" + uploadUrl + '\'' +
				", downloadUrls=" + downloadUrls +
				", fileIds=" + fileIds +
				", zipDownloadUrl='" + zipDownloadUrl + '\'' +
				", zipFileId=" + zipFileId +
				", numResultFiles=" + numResultFiles +
				", failovers=" + failovers +
				'}';
	}
}
