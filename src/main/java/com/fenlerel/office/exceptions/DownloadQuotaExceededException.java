package com.fenlerel.office.exceptions;

/**
 * The server refused a download because the download quota is used up; the cause is the server
 * error that said so.
 */
public class DownloadQuotaExceededException extends Exception {
    private static final long serialVersionUID = 1L;

    public DownloadQuotaExceededException() {
    }

    public DownloadQuotaExceededException(Throwable cause) {
        super(cause);
    }
}
