/*
 * Unchecked exception that carries an ApiErrorCode, a string-to-string payload map and a
 * ServerErrorContext, so callers can branch on the code instead of the message. Every code-taking
 * constructor ends in one of two: (cause, code), whose message comes from the cause, or (code,
 * message), which passes an explicit null cause.
 */
package com.fenlerel.connect.common.io;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class ApiException extends RuntimeException {

    public static final String TIMEOUT = "timeout";

    /**
     * Starts as an empty HashMap so the four-argument constructor can put into it. setPayload
     * replaces the map rather than merging into it.
     */
    private Map<String, String> payload = new HashMap<>();
    private ApiErrorCode apiErrorCode;
    private ServerErrorContext serverErrorContext;

    public static ApiErrorCode getErrorCode(@Nullable ApiException e) {
        return e != null ? e.getApiErrorCode() : null;
    }

    public ApiErrorCode getApiErrorCode() {
        return apiErrorCode;
    }

    public Map<String, String> getPayload() {
        return payload;
    }

    public ServerErrorContext getServerErrorContext() {
        return serverErrorContext;
    }

    public void setApiErrorCode(ApiErrorCode apiErrorCode) {
        this.apiErrorCode = apiErrorCode;
    }

    public void setPayload(Map<String, String> payload) {
        this.payload = payload;
    }

    public void setServerErrorContext(ServerErrorContext serverErrorContext) {
        this.serverErrorContext = serverErrorContext;
    }

    public ApiException() {
        super();
    }

    @Override
    public String toString() {
        ApiErrorCode errorCode = getApiErrorCode();
        // An ApiException(rateExceeded) has the message "", so it prints as "rateExceeded: "; only
        // a null message drops the colon.
        String msg = getMessage() == null ? "" : ": " + getMessage();
        return errorCode + msg;
    }

    public boolean wasCanceledAsync() {
        return getCause() instanceof InterruptedException;
    }

    public ApiException(ApiErrorCode errorCode) {
        this(errorCode, "");
    }

    public ApiException(ApiErrorCode errorCode, Throwable cause) {
        this(cause, errorCode);
    }

    public ApiException(ApiErrorCode errorCode, Map<String, String> payload) {
        this(errorCode);
        setPayload(payload);
    }

    public ApiException(Throwable cause, ApiErrorCode code) {
        super(cause);
        if (code == ApiErrorCode.serverError)
            System.out.println("?!");
        apiErrorCode = code;
    }

    public ApiException(ApiErrorCode code, String message) {
        // Passing null as the cause marks the cause as already set, so a later initCause call
        // throws IllegalStateException.
        super(message, null);
        if (code == ApiErrorCode.serverError)
            System.out.println("?!");
        apiErrorCode = code;
    }


    public ApiException(ApiErrorCode errorCode, String message, String keyName, String keyValue) {
        this(errorCode, message);
        if (keyName != null)
            payload.put(keyName, keyValue);
    }

}
