/*
 * Mutable holder for one crash report: the throwable, three files, a state string and two file id
 * strings. Every field defaults to null. CrashReportActivity fills a no-arg instance through the
 * setters, while the two-argument constructor sets only the throwable and the opened document.
 */
package crashreport;

import java.io.File;

public final class CrashReportData {

	/**
	 * Fields are public, so code may read or change them directly as well as through the
	 * accessors.
	 */
	public Throwable throwable = null;
	public File tempDir = null;
	public File openedDoc = null;
	public String state = null;
	public File nativeDump = null;
	public String fileId = null;
	public String fileOwner = null;

	public CrashReportData() {
	}

	/**
	 * Leaves tempDir null, so a dialog built from this data hides its send button.
	 */
	public CrashReportData(Throwable throwable, File openedDoc) {
		this.throwable = throwable;
		this.openedDoc = openedDoc;
	}

	public final Throwable getThrowable() {
		return throwable;
	}

	public final void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

	public final File getTempDir() {
		return tempDir;
	}

	public final void setTempDir(File tempDir) {
		this.tempDir = tempDir;
	}

	public final File getOpenedDoc() {
		return openedDoc;
	}

	public final void setOpenedDoc(File openedDoc) {
		this.openedDoc = openedDoc;
	}

	public final String getState() {
		return state;
	}

	public final void setState(String state) {
		this.state = state;
	}

	public final File getNativeDump() {
		return nativeDump;
	}

	public final void setNativeDump(File nativeDump) {
		this.nativeDump = nativeDump;
	}

	public final String getFileId() {
		return fileId;
	}

	public final void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public final String getFileOwner() {
		return fileOwner;
	}

	public final void setFileOwner(String fileOwner) {
		this.fileOwner = fileOwner;
	}

}
