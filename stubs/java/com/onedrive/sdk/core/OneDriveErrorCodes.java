// Stand-in for the OneDrive SDK for Android (not served): the error kinds that the app tells apart.
package com.onedrive.sdk.core;

public enum OneDriveErrorCodes {
    GeneralException,
    NameAlreadyExists,
    UploadSessionIncomplete
}
