package com.fenlerel.office.exceptions;

/**
 * The file is larger than the cloud drive accepts for one upload.
 */
public class MsCloudUploadTooLarge extends Exception {
    private static final long serialVersionUID = 1L;

    public MsCloudUploadTooLarge() {
    }
}
