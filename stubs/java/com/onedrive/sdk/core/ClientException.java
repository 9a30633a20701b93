// Stand-in for the OneDrive SDK for Android (not served): a failed OneDrive call, with its kind.
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final OneDriveErrorCodes errorCode;

    public ClientException(String message, Throwable cause, OneDriveErrorCodes errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public OneDriveErrorCodes getErrorCode() {
        return errorCode;
    }

    /** Whether the failure is of this kind. */
    public boolean isError(OneDriveErrorCodes code) {
        return errorCode == code;
    }
}
