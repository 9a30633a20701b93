package com.fenlerel.connect.common.io;

/**
 * A post answered with a status that is worth retrying (5xx); code is that HTTP status.
 */
public class RetryException extends Exception {
    private final int code;

    public RetryException(int code) {
        super("HTTP " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
