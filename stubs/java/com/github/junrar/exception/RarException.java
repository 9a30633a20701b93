// Stand-in for junrar's RarException (com.github.junrar). The served junrar jars don't fit the app's
// callers (no version has both the RarExceptionType enum and a RarException(String) constructor),
// and the app carries its own RAR reader; this is the exception type that reader throws.
package com.github.junrar.exception;

public class RarException extends Exception {

    private static final long serialVersionUID = 1L;

    /** What is wrong with the archive. */
    public enum RarExceptionType {
        notRarArchive, badRarArchive, rarEncryptedException, unknownError
    }

    private final RarExceptionType type;

    public RarException(RarExceptionType type) {
        super(type.name());
        this.type = type;
    }

    public RarException(String message) {
        super(message);
        this.type = RarExceptionType.unknownError;
    }

    public RarException(Exception cause) {
        super(RarExceptionType.unknownError.name(), cause);
        this.type = RarExceptionType.unknownError;
    }

    public RarExceptionType getType() {
        return type;
    }
}
