package com.fenlerel.libfilemng.safpermrequest;

/**
 * What a write to a location needs: nothing helps (read only), a SAF permission request, the
 * conversion of the path to a SAF tree uri, nothing, or the storage permission.
 * FolderAndEntriesSafOp.requestAccess switches on the ordinals: 1 and 2 need SAF uris, 3 and 4 do
 * not, so the order is fixed.
 */
public enum SafStatus {
    READ_ONLY,
    REQUEST_NEEDED,
    CONVERSION_NEEDED,
    NOT_PROTECTED,
    REQUEST_STORAGE_PERMISSION
}
