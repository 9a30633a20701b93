package com.fenlerel.connect.common.fc;

/**
 * Error codes that end a conversion. The FileConvertStatus(error, engine) constructor pairs one of
 * them with status error.
 */
public enum FileConvertErrorType {
    rateExceeded, // Rate exceeded
    unsupportedFormatConversion, // Unsupported format conversion
    accountNotFound, // Internal error - account not found
    srcUrlInvalid, // Invalid source URL
    srcFileNotFound, // Source resource inaccessible
    srcFileNotFile, // Source resource not a file
    srcFileCannotRead, // Source file not readable
    dstDirNotFound, // Destination directory not found
    dstDirNotDir, // Destination directory is not a directory
    dstDirCannotWrite, // Destination directory not writeable
    internalConverterError,
    createDstError, // error while creating destination file
}
