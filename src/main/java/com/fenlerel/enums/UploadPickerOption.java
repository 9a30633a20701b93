/*
 * Lists the six choices an upload picker can offer, from creating a document to uploading.
 */
package com.fenlerel.enums;

public enum UploadPickerOption {
    DOCUMENT,
    SPREADSHEET,
    PRESENTATION,
    FOLDER,
    SCAN,
    UPLOAD
}
